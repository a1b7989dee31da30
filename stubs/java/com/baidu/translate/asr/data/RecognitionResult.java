// Stand-in for the Baidu speech-translation SDK's RecognitionResult (com.baidu.translate.asr.data),
// which no registry serves: an engine result before it becomes a record.
package com.baidu.translate.asr.data;

import java.util.UUID;

public class RecognitionResult {

    public int code;
    public String message;
    public String text;
    public String translation;
    public String langFrom;
    public String langTo;

    public RecognitionRecord toRecord() {
        RecognitionRecord record = new RecognitionRecord();
        record.id = UUID.randomUUID().toString();
        record.error = code;
        record.errorMsg = message;
        record.langFrom = langFrom;
        record.langTo = langTo;
        record.asrResult = text;
        record.transResult = translation;
        return record;
    }
}
