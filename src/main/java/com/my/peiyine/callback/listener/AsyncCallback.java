/*
 * Receives an asynchronous result through onComplete, or the failure through onError.
 */
package com.my.peiyine.callback.listener;

/**
 * 异步回调封装
 */
public interface AsyncCallback<T> {
    void onComplete(T result);
    void onError(Exception e);
}
