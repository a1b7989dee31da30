/*
 * Writes one info log line under a fixed tag when a recognition recording starts or stops, naming
 * the callback by its string form.
 */
package com.my.peiyine.cloud.file;

import com.tencent.aai.log.AAILogger;
import com.tencent.aai.model.AudioRecognizeRequest;

/**
 * 录音转文字回调的公共处理：录音开始、结束时记下日志
 */
public class RecordHelper {

    public static void handleStart(RecordTranslator.RecordCallback callback, AudioRecognizeRequest request) {
        AAILogger.info("RecordTranslateManagerT", "record started: " + callback);
    }

    public static void handleStop(RecordTranslator.RecordCallback callback, AudioRecognizeRequest request) {
        AAILogger.info("RecordTranslateManagerT", "record stopped: " + callback);
    }
}
