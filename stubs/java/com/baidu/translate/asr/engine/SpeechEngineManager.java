// Stand-in for the Baidu speech-translation SDK's SpeechEngineManager (com.baidu.translate.asr.engine), which no registry serves.
package com.baidu.translate.asr.engine;

import android.content.Context;

import com.baidu.translate.asr.recognizer.RecognizerParams;

public final class SpeechEngineManager {

    private static SpeechEngine engine;

    private SpeechEngineManager() {
    }

    public static synchronized SpeechEngine create(Context context, RecognizerParams params) {
        if (engine == null) {
            engine = new SpeechEngine();
        }
        engine.setParams(params);
        return engine;
    }

    public static synchronized void release() {
        engine = null;
    }
}
