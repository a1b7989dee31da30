/*
 * Listener getting a status string with an active flag, or an error code.
 */
package com.my.peiyine.callback.listener;

public interface StatusListener {
    void onResult(String status, boolean active);
    void onFailure(int errorCode);
}
