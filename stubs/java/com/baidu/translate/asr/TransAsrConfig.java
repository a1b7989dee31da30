// Stand-in for the Baidu speech-translation SDK's TransAsrConfig (com.baidu.translate.asr), which no
// registry serves: the app's credentials and recognition options.
package com.baidu.translate.asr;

public class TransAsrConfig {

    final String appId;
    final String secretKey;
    boolean partialCallbackEnabled;
    boolean autoPlayTts;
    int ttsEnglishType;
    int recognizeStartAudioRes;

    public TransAsrConfig(String appId, String secretKey) {
        this.appId = appId;
        this.secretKey = secretKey;
    }

    public void setPartialCallbackEnabled(boolean enabled) {
        partialCallbackEnabled = enabled;
    }

    public void setAutoPlayTts(boolean autoPlay) {
        autoPlayTts = autoPlay;
    }

    public void setTtsEnglishType(int type) {
        ttsEnglishType = type;
    }

    public void setRecognizeStartAudioRes(int rawRes) {
        recognizeStartAudioRes = rawRes;
    }
}
