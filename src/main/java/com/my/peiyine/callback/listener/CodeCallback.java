/*
 * Listener receiving an integer code, either as a status or as a cancellation.
 */
package com.my.peiyine.callback.listener;

public interface CodeCallback {
    void onStatus(int code);
    void onCancel(int code);
}
