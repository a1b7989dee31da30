/*
 * Copies the two known keys out of the Alipay result map. Other keys are ignored, and a null map
 * leaves both fields null.
 */
package com.my.peiyine.pay.wxpay;

import android.text.TextUtils;

import java.util.Map;

/**
 * Result map of an Alipay PayTask.payV2 call: "resultStatus" ("9000" paid, "8000" pending,
 * else failed or cancelled), and "result".
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // TextUtils.equals is null-safe, so a null key is skipped. When a key is absent, its
        // getter returns null.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

}
