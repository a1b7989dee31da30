// Stand-in for the Baidu speech-translation SDK's ThreadUtil (com.baidu.translate.asr.util), which no registry serves.
package com.baidu.translate.asr.util;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {

    private ThreadUtil() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
