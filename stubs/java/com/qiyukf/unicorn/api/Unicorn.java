// Stand-in for the Qiyu customer-service SDK's Unicorn (com.qiyukf.unicorn.api), which no registry
// serves. It keeps the configuration; there is no service to chat with here.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

public final class Unicorn {

    private static Context context;
    private static String appKey;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static boolean initialized;

    private Unicorn() {
    }

    public static boolean config(Context ctx, String key, YSFOptions opts, UnicornImageLoader loader) {
        context = ctx;
        appKey = key;
        options = opts;
        imageLoader = loader;
        return true;
    }

    public static void initSdk() {
        initialized = context != null;
    }

    /** There is no customer-service desk to open here: the request is only logged. */
    public static void openServiceActivity(Context ctx, String title, ConsultSource source) {
        Log.i("Unicorn", "customer service not available: " + title + " from " + (source == null ? "" : source.custom));
    }
}
