/*
 * Second step of the share-link flow: it passes the received link to
 * InviteToEarnCashActivity.onShareUrlLoaded and shows any error as a toast on the UI thread.
 */
package com.my.peiyine.ui.usercenter;

import com.my.peiyine.callback.listener.StatusCallback;

/**
 * 推广链接第二步：拿到小程序链接后交回页面缓存并展示。
 */
public class ShareUrlCallback implements StatusCallback {
    private final InviteToEarnCashActivity activity;

    public ShareUrlCallback(InviteToEarnCashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String url) {
        activity.onShareUrlLoaded(url);
    }

    @Override
    public void onFailed(final String msg) {
        activity.runOnUiThread(() -> activity.toast(msg));
    }
}
