/*
 * Listener receiving an integer code, a list of strings and a message together.
 */
package com.my.peiyine.callback.listener;

import java.util.List;

public interface ListCallback {
    void onList(int code, List<String> values, String message);
}
