/*
 * Listener receiving an integer code paired with a string value.
 */
package com.my.peiyine.callback.listener;

public interface IntStringListener {
    void onResult(int code, String value);
}
