// Stand-in for Tencent real-time ASR's AAILogger (com.tencent.aai.log), which no registry serves.
package com.tencent.aai.log;

import android.util.Log;

public final class AAILogger {

    private AAILogger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
