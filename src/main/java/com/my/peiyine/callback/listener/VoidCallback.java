/*
 * Listener with one argument-free completion notification.
 */
package com.my.peiyine.callback.listener;

public interface VoidCallback {
    void onDone();
}
