/*
 * Runs SMS-phone and WeChat logins through ThirdPartyLogin after queuing each request onto a
 * Handler, so the work runs on that handler's thread after the caller returns. On success, each
 * path increments its own login counter in shared preferences. It then posts a "refresh" RxBus
 * event and an EventPoster event, and notifies the caller's LoginCallback. The manager is a
 * singleton bound to the application context, and the one callback field is shared by both paths.
 */
package com.my.peiyine.login.thirdparty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.model.ParamInfo;
import com.my.peiyine.bl.bizinterface.ThirdPartyLogin;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.peiyine.personal.PersonalInfoStore;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

public class ThirdPartLoginManager {
    private Context context;
    private static volatile ThirdPartLoginManager instance;
    /**
     * Only the most recent callback is kept, so a second login call before the first finishes
     * sends the first result to the second caller.
     */
    private LoginCallback callback;

    @SuppressLint("HandlerLeak")
    Handler phoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String phone = (String) msg.obj;
            DebugLogger.log("ThirdPartLogin", "phoneHandler");
            ThirdPartyLogin thirdPartyLogin = new ThirdPartyLogin(context);
            thirdPartyLogin.login(new ThirdPartyLogin.LoginCallback() {
                @Override
                public void onFailed(String errcode) {
                    callback.onFailed(errcode);
                }

                @Override
                public void onSuccess(String token) {
                    callback.onSuccess();
                    // The count defaults to 0, so the first successful phone login stores 1 and
                    // the next stores 2.
                    int phoneLoginCount = (int)PrefsHelper.get(context, PersonalInfoStore.PHONE_LOGIN_COUNT_KEY, 0);
                    PrefsHelper.put(context, PersonalInfoStore.PHONE_LOGIN_COUNT_KEY, phoneLoginCount+1);
                    RxBus.get().post("refresh", new RefreshEvent<>("login"));
                    EventPoster.with(context).post("", null);
                }
            }, "SMS", phone, phone + "peiyine", phone, "", "", phone, "", "", "", phone);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler weixinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ParamInfo param = (ParamInfo) msg.obj;
            DebugLogger.log("ThirdPartLogin", "weixinHandler");
            ThirdPartyLogin thirdPartyLogin = new ThirdPartyLogin(context);
            thirdPartyLogin.login(new ThirdPartyLogin.LoginCallback() {
                @Override
                public void onFailed(String errcode) {
                    callback.onFailed(errcode);
                }

                @Override
                public void onSuccess(String token) {
                    // This is the same object as context, because getInstance builds the manager
                    // with the application instance.
                    int wxLoginCount = (int)PrefsHelper.get(MyApplication.getInstance(), PersonalInfoStore.WEIXIN_LOGIN_COUNT_KEY, 0);
                    PrefsHelper.put(MyApplication.getInstance(), PersonalInfoStore.WEIXIN_LOGIN_COUNT_KEY, wxLoginCount+1);
                    RxBus.get().post("refresh", new RefreshEvent<>("login"));
                    EventPoster.with(context).post("", null);
                    // Unlike the phone path, the callback fires here only after the counter and
                    // both events are posted.
                    callback.onSuccess();
                }
            }, param.authtype, param.authname, param.authpassword, param.name, param.sex, "", "", "", "", param.photo, param.authunionid);
        }
    };

    private ThirdPartLoginManager(Context context) {
        this.context = context;
    }

    public static ThirdPartLoginManager getInstance() {
        if (instance == null) {
            synchronized (ThirdPartLoginManager.class) {
                if (instance == null) {
                    // The application context is used so the long-lived singleton holds no
                    // activity.
                    instance = new ThirdPartLoginManager(MyApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public void login(ParamInfo param, LoginCallback callback) {
        this.callback = callback;
        Message msg = new Message();
        msg.what = 0;
        msg.obj = param;
        weixinHandler.sendMessage(msg);
    }
    public void loginWithPhone(String phone, LoginCallback callback) {
        this.callback = callback;
        Message msg = new Message();
        msg.what = 0;
        msg.obj = phone;
        phoneHandler.sendMessage(msg);
    }

    public interface LoginCallback {
        void onFailed(String errcode);
        /**
         * The token from ThirdPartyLogin is not passed on to the caller.
         */
        void onSuccess();
    }
}
