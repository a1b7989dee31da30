package com.my.peiyine.callback.listener;

/**
 * This class holds static helpers only and is final, so it cannot be subclassed.
 */
public final class ReportUtils {

    public static void notifySuccess(StatusCallback callback, String order) {
    }

    public static void notifyFailed(StatusCallback callback, String code, String order) {
    }
}
