// Stand-in for Baidu OCR SDK's GeneralResult (com.baidu.ocr.sdk.model), which no registry serves: the
// service's JSON answer ({"words_result_num": n, "words_result": [{"words": "..."}]}).
package com.baidu.ocr.sdk.model;

public class GeneralResult {
    /**
     * Only the raw JSON is kept here, while the Baidu OCR SDK's GeneralResult also parses it into
     * a word list and a word count.
     */
    private final String jsonRes;

    public GeneralResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
