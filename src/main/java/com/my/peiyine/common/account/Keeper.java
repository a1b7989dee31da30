/*
 * A process-wide singleton that, once started, refreshes membership through UserManager every 30
 * minutes on the main thread.
 */
package com.my.peiyine.common.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.peiyine.coinpay.callback.UserManager;

/**
 * 前台保持：主页开始后定时从服务端刷新会员状态，让长时间打开的应用及时看到到期或续费。
 */
public class Keeper {

    /** 刷新间隔 */
    private static final long INTERVAL_MS = 30 * 60 * 1000L;

    private static Keeper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            UserManager.getInstance().onRefresh("keeper");
            // The runnable reposts itself, so the chain runs until the process ends; nothing in
            // this class removes it.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    private Keeper() {
    }

    /** 应用内只有一个 */
    public static synchronized Keeper getInstance(Context context) {
        if (instance == null) {
            instance = new Keeper();
        }
        return instance;
    }

    /** 只启动一次；第一次刷新在一个间隔之后（启动时已刷新过） */
    public synchronized void start() {
        // The started flag keeps a second start from adding another chain, which would double the
        // refresh rate.
        if (started) {
            return;
        }
        started = true;
        handler.postDelayed(refresher, INTERVAL_MS);
    }
}
