/*
 * Success and failure listener whose two-argument onFailed defaults to the one-argument form
 * through ReportUtils.
 */
package com.my.peiyine.callback.listener;

public interface StatusCallback {
    void onSuccess(String code);
    void onFailed(String code);
    default void onFailed(String code, String message) {
        ReportUtils.notifyFailed(this, code, message);
    }
}
