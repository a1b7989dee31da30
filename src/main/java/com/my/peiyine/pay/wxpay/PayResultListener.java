/*
 * Callback pair through which a payment's success or failure message is delivered to its caller.
 */
package com.my.peiyine.pay.wxpay;

public interface PayResultListener {
    void onSuccess(String msg);

    void onFailure(String msg);
}
