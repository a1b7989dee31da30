// Stand-in for the Baidu speech-translation SDK's Logger (com.baidu.translate.asr.util), which no registry serves.
package com.baidu.translate.asr.util;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
