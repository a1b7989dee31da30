// Stand-in for the Baidu speech-translation SDK's RecordRows (com.baidu.translate.asr.data), which no
// registry serves: a record as one database row.
package com.baidu.translate.asr.data;

public final class RecordRows {

    private RecordRows() {
    }

    public static class Row {
        public String id;
        public int errorCode;
        public String errorMsg;
        public String langFrom;
        public String langTo;
        public String asrResult;
        public String transResult;
    }
}
