// Stand-in for the Baidu speech-translation SDK's SpeechEngine (com.baidu.translate.asr.engine), which
// no registry serves. It speaks no result here: start answers the SDK's "TTS unavailable" code.
package com.baidu.translate.asr.engine;

import com.baidu.translate.asr.data.RecognitionResult;
import com.baidu.translate.asr.recognizer.RecognizerParams;

public class SpeechEngine {

    /** The code the recognizer also uses when the target language has no speech synthesis. */
    public static final int ERROR_TTS_UNAVAILABLE = -1001;

    private RecognizerParams params;

    public void setParams(RecognizerParams params) {
        this.params = params;
    }

    public int start(RecognitionResult result) {
        return ERROR_TTS_UNAVAILABLE;
    }
}
