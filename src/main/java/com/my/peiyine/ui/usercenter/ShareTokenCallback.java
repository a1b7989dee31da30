/*
 * First step of the share-link flow: it hands the token, together with the same client, back to
 * InviteToEarnCashActivity so the activity can make the next request, and it shows any error as a
 * toast on the UI thread.
 */
package com.my.peiyine.ui.usercenter;

import com.my.peiyine.bl.bizinterface.WeixinClient;
import com.my.peiyine.callback.listener.StatusCallback;

/**
 * 推广链接第一步：拿到小程序接口凭证后交回页面，由页面接着请求链接。
 */
public class ShareTokenCallback implements StatusCallback {
    private final InviteToEarnCashActivity activity;
    private final WeixinClient weixinClient;

    public ShareTokenCallback(InviteToEarnCashActivity activity, WeixinClient weixinClient) {
        this.activity = activity;
        this.weixinClient = weixinClient;
    }

    @Override
    public void onSuccess(String token) {
        activity.onShareTokenLoaded(weixinClient, token);
    }

    @Override
    public void onFailed(final String msg) {
        activity.runOnUiThread(() -> activity.toast(msg));
    }
}
