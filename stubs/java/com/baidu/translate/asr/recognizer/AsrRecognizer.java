// Stand-in for the Baidu speech-translation SDK's AsrRecognizer (com.baidu.translate.asr.recognizer),
// which no registry serves. The speech service cannot be reached here, so a start reports the
// SDK's network error.
package com.baidu.translate.asr.recognizer;

import android.content.Context;

public class AsrRecognizer extends BaseRecognizer {

    public AsrRecognizer(Context context) {
        super(context);
    }

    @Override
    protected void doStart(String fromLang, String toLang) {
        RecognizerFactory.getEventManager(context);
        reportResult(602100, "speech recognition service unreachable");
    }

    @Override
    protected void onCancel() {
        finished = true;
    }

    @Override
    protected void onDestroy() {
        finished = true;
    }
}
