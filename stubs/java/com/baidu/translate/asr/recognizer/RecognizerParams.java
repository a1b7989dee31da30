// Stand-in for the Baidu speech-translation SDK's RecognizerParams (com.baidu.translate.asr.recognizer), which no registry serves.
package com.baidu.translate.asr.recognizer;

public class RecognizerParams {

    public String key;
    public boolean continuous;
}
