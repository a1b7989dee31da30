/*
 * Listener notified with a single boolean each time a value is toggled.
 */
package com.my.peiyine.callback.listener;

public interface BoolCallback {
    void onToggle(boolean value);
}
