package com.my.peiyine.callback.listener;

public interface StringCallback {
    void onSingle(String value);
    /**
     * Two methods, so a lambda cannot implement this interface.
     */
    void onDual(String first, String second);
}
