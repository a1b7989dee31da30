// Stand-in for the Baidu speech-translation SDK's TransAsrClient (com.baidu.translate.asr), which no
// registry serves. Recognition and translation are a cloud service that cannot be reached here:
// each recognition ends with a final record carrying the SDK's network error code.
package com.baidu.translate.asr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.translate.asr.data.Language;
import com.baidu.translate.asr.data.RecognitionResult;

public class TransAsrClient {

    /** The SDK's code for a failed network request. */
    public static final int ERROR_NETWORK = 602100;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TransAsrConfig config;
    private RecognitionListener listener;
    private boolean recognizing;

    public TransAsrClient(Context context, TransAsrConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public void setConfig(TransAsrConfig config) {
        this.config = config;
    }

    public void setRecognizeListener(RecognitionListener listener) {
        this.listener = listener;
    }

    public void startRecognize(final Language from, final Language to) {
        recognizing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!recognizing || listener == null) {
                    return;
                }
                recognizing = false;
                RecognitionResult result = new RecognitionResult();
                result.code = ERROR_NETWORK;
                result.message = "speech translation service unreachable";
                result.langFrom = from.getAbbreviation();
                result.langTo = to.getAbbreviation();
                listener.onResult(0, result.toRecord());
            }
        });
    }

    public void stopRecognize() {
        recognizing = false;
    }

    public void destroy() {
        recognizing = false;
        listener = null;
    }
}
