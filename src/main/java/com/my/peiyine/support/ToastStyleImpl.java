/*
 * Intercepts every toast only to log its text, and returns false so that the toast still goes
 * ahead.
 */
package com.my.peiyine.support;

import com.hjq.toast.config.IToastInterceptor;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * Logs every toast; none is held back.
 */
public class ToastStyleImpl implements IToastInterceptor {

    @Override
    public boolean intercept(CharSequence text) {
        DebugLogger.log("toast: " + text);
        return false;
    }
}
