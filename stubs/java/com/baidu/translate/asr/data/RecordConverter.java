// Stand-in for the Baidu speech-translation SDK's RecordConverter (com.baidu.translate.asr.data), which no registry serves.
package com.baidu.translate.asr.data;

public final class RecordConverter {

    private RecordConverter() {
    }

    public static RecordRows.Row convert(RecognitionRecord record) {
        RecordRows.Row row = new RecordRows.Row();
        row.id = record.id;
        row.errorCode = record.error;
        row.errorMsg = record.errorMsg;
        row.langFrom = record.langFrom;
        row.langTo = record.langTo;
        row.asrResult = record.asrResult;
        row.transResult = record.transResult;
        return row;
    }
}
