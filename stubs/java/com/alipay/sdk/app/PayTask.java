// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. No payment
// can be made here: every payment answers Alipay's "cancelled by the user" (resultStatus 6001),
// unless a test sets another answer with setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Alipay's result status for a payment the user cancelled. */
    public static final String STATUS_CANCELLED = "6001";

    private static volatile String resultStatus = STATUS_CANCELLED;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the result status the next payments answer. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * orderInfo and showLoading are ignored here, while Alipay's payV2 opens the payment screens
     * and blocks until the payment ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        String status = resultStatus;
        answer.put("resultStatus", status);
        answer.put("memo", STATUS_CANCELLED.equals(status) ? "用户中途取消" : "");
        answer.put("result", "");
        return answer;
    }
}
