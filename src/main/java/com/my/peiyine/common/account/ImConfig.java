/*
 * Holds a context and, on load, starts the Unicorn SDK only when that context exists and
 * RemoteConfig enables customer service; each load call repeats initSdk.
 */
package com.my.peiyine.common.account;

import android.content.Context;

import com.my.peiyine.common.config.RemoteConfig;
import com.qiyukf.unicorn.api.Unicorn;

/**
 * 在线客服（七鱼）的启动：用户同意隐私协议并授予存储权限后，客服开启时初始化客服 SDK。
 */
public class ImConfig {

    private final Context context;

    private ImConfig(Context context) {
        this.context = context;
    }

    public static ImConfig init(Context context) {
        return new ImConfig(context);
    }

    public void load() {
        if (context != null && RemoteConfig.getInstance().isCustomerServiceEnabled()) {
            Unicorn.initSdk();
        }
    }
}
