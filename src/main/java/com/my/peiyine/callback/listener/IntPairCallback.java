/*
 * Listener carrying pairs of integers, as value with size or as downloaded with total.
 */
package com.my.peiyine.callback.listener;

public interface IntPairCallback {
    void onUpdate(int value, int size);
    void onProgress(int downloaded, int total);
}
