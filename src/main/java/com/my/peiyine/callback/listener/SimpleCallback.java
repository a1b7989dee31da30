/*
 * Listener with argument-free notifications for start and cancellation.
 */
package com.my.peiyine.callback.listener;

public interface SimpleCallback {
    void onCancel();
    void onStart();
}
