// Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk), which no registry serves.
// Analytics are off here: it only keeps the state the app reads back.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialized;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static boolean getInitStatus() {
        return initialized;
    }

    public static void enableImsiCollection(boolean enable) {
    }

    public static void enableImeiCollection(boolean enable) {
    }

    public static void enableIccidCollection(boolean enable) {
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
    }
}
