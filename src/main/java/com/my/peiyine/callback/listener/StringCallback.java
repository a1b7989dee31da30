package com.my.peiyine.callback.listener;

public interface StringCallback {
    void onSingle(String value);
    /**
     * Default body in CallbackUtils, so implementers need only onSingle.
     */
    default void onDual(String first, String second) {
        CallbackUtils.dispatch(this, first, second);
    }
}
