// Stand-in for the Baidu speech-translation SDK's RecognitionRecord (com.baidu.translate.asr.data),
// which no registry serves: one recognition as the listener receives it.
package com.baidu.translate.asr.data;

public class RecognitionRecord {

    String id;
    int error;
    String errorMsg;
    String langFrom;
    String langTo;
    String asrResult;
    String transResult;

    public String getId() {
        return id;
    }

    public int getError() {
        return error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getLangFrom() {
        return langFrom;
    }

    public String getLangTo() {
        return langTo;
    }

    public String getAsrResult() {
        return asrResult;
    }

    public String getTransResult() {
        return transResult;
    }
}
