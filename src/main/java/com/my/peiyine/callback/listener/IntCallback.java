/*
 * Listener that receives a single integer code through onCode.
 */
package com.my.peiyine.callback.listener;

/**
 * 整数回调封装
 */
public interface IntCallback {
    void onCode(int code);
}
