/*
 * Listener reporting a payment outcome: code, pay type, order info and success flag.
 */
package com.my.peiyine.callback.listener;

public interface PayCallback {
    void onPayResult(int code, int payType, String orderInfo, boolean success);
}
