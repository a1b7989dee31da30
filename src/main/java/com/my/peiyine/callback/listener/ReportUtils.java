package com.my.peiyine.callback.listener;

/**
 * This class holds static helpers only and is final, so it cannot be subclassed.
 */
public final class ReportUtils {

    public static void notifySuccess(StatusCallback callback, String order) {
    }

    /**
     * Default body of StatusCallback.onFailed(code, message): the failure goes on to the
     * one-argument onFailed with the message (the code when there is no message).
     */
    public static void notifyFailed(StatusCallback callback, String code, String order) {
        callback.onFailed(order != null ? order : code);
    }
}
