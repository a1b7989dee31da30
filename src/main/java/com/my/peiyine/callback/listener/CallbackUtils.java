/*
 * Holds the static helper that StringCallback's default onDual hands both strings to.
 */
package com.my.peiyine.callback.listener;

public final class CallbackUtils {

    public static void dispatch(StringCallback callback, String first, String second) {
    }
}
