/*
 * Listener passing a string either as an ordinary message or as a warning.
 */
package com.my.peiyine.callback.listener;

/**
 * 消息传递回调封装
 */
public interface MessageCallback {
    void onMessage(String message);
    void onWarning(String message);
}
