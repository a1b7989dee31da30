// Stand-in for the Qiyu customer-service SDK's Unicorn (com.qiyukf.unicorn.api), which no registry
// serves. It keeps the configuration; there is no service to chat with here.
package com.qiyukf.unicorn.api;

import android.content.Context;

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
}
