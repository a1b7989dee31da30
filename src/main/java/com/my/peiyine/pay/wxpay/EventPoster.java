/*
 * Each factory call returns a new EventPoster around the given Context, and nothing is shared
 * between instances. post hands UserManager a Runnable that broadcasts refresh events on the
 * "refresh" RxBus tag. sendEvent reports a coin spend through ConsumeCoinsRepository and only logs
 * the outcome. checkVipStatus forwards UserManager's membership events to a Listener, and logout
 * clears membership before calling back.
 */
package com.my.peiyine.pay.wxpay;

import android.app.Activity;
import android.content.Context;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.bl.bizinterface.ConsumeCoinsRepository;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.coinpay.callback.UserManager;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * 把账户事件告诉服务端并刷新本地状态：登录、支付（"payCoin"、"payVip"、"paySVip"）或手动刷新后
 * 重新取会员状态，再在 RxBus "refresh" 上发 "userinfo"（金币支付另发 "coin"）；金币消费上报服务端。
 */
public class EventPoster {

    public interface Listener {
        /** event：1 VIP 即将到期、2 SVIP 即将到期、3 VIP 已过期、4 SVIP 已过期；message 是到期日 */
        void onResult(int event, String message);
    }

    public interface LogoutCallback {
        void onSuccess();
    }

    private final Context context;

    private EventPoster(Context context) {
        this.context = context;
    }

    /**
     * Every call allocates a new instance; the other factories all route here.
     */
    public static EventPoster getInstance(Context context) {
        return new EventPoster(context);
    }

    public static EventPoster with(Context context) {
        return getInstance(context);
    }

    public static EventPoster forContext(Context context) {
        return getInstance(context);
    }

    public static EventPoster forActivity(Activity activity) {
        return getInstance(activity);
    }

    /** 账户有变化：刷新会员状态后通知界面 */
    public void post(final String event, Object extra) {
        DebugLogger.log("EventPoster post " + event);
        // The event is checked only inside the Runnable, so for "payCoin" subscribers receive
        // "coin" before "userinfo". Every other event, including null, posts only "userinfo".
        UserManager.getInstance().refreshMembership(null, new Runnable() {
            @Override
            public void run() {
                if ("payCoin".equals(event)) {
                    RxBus.get().post("refresh", new RefreshEvent<>("coin"));
                }
                RxBus.get().post("refresh", new RefreshEvent<>("userinfo"));
            }
        });
    }

    /** 金币消费上报服务端（请求 1043） */
    public void sendEvent(Object extra, String coins, String desc, String type) {
        // The caller gets no result back. Success logs the response as the balance, and failure
        // logs the message.
        new ConsumeCoinsRepository(context).consumeCoins(new ConsumeCoinsRepository.Callback() {
            @Override
            public void onSuccess(String response) {
                DebugLogger.log("consume coins ok, balance " + response);
            }

            @Override
            public void onFailed(String errorMsg) {
                DebugLogger.log("consume coins failed " + errorMsg);
            }
        }, coins, desc, type);
    }

    /** 刷新会员状态，到期提醒与过期通知交给 listener */
    public void checkVipStatus(String userId, final Listener listener) {
        // A null Runnable is passed, so this path posts nothing on RxBus, and with a null listener
        // the events go nowhere.
        UserManager.getInstance().refreshMembership(new UserManager.MembershipListener() {
            @Override
            public void onResult(int event, String endTime) {
                if (listener != null) {
                    listener.onResult(event, endTime);
                }
            }
        }, null);
    }

    /** 退出登录：清除会员状态后回调 */
    public void logout(LogoutCallback callback) {
        // The callback runs on the caller's thread right after clearing, with no server call in
        // between.
        UserManager.getInstance().clearMembership();
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
