/*
 * Binds a phone number to the current user session, either from a one-tap token obtained through
 * PhoneNumberAuthHelper or from an SMS code the user types. Both paths end in bindPhone, which
 * writes the number into UserSession, sends it with UserProfileApi and, on success, saves the
 * session, calls the callback and closes every open window. Background callbacks reach the UI
 * through the handler: message 0 starts the resend countdown and message 1 clears the number and
 * shows the error. onCreate must run first, because it finds the views and calls initSdk, which
 * builds tokenListener and authHelper before authLoader is created from them.
 */
package com.my.peiyine.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.SendSmsCode;
import com.my.peiyine.bl.bizinterface.UserProfileApi;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.callback.listener.VoidCallback;
import com.my.peiyine.cloud.file.BaseAuthPage;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.CountdownHelper;
import com.my.peiyine.cloud.file.DeviceIdHolder;
import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.support.ToastHelper;
import com.my.peiyine.support.ToastCapable;
import com.my.utils.strings.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class BindPhoneDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener, ToastCapable {

    /**
     * Only one of these two layouts is meant to be visible; tapping tv_show_msg hides aliLayout
     * and shows msgCodeLayout.
     */
    LinearLayout aliLayout;
    LinearLayout msgCodeLayout;

    /**
     * Must be set through setCallback before a bind can succeed, because bindPhone's onSuccess
     * calls onDone without a null check.
     */
    VoidCallback callback;
    EditText phoneEdit, codeEdit;
    TextView codeButton, cancelButton, bindButton;
    Context context;
    /**
     * phone is overwritten by each click and by bindWithToken, and bindPhone sends whatever value
     * it holds last.
     */
    String phone, verifyCode;
    /**
     * Seconds shown in the first countdown label; onCreate and onFinish set it to 60 and nothing
     * here decrements it, so onTick supplies the later values.
     */
    private int countdown;

    public BindPhoneDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.show(context, "验证码已发送!");
                    startCountdown();
                    break;
                case 1:
                    // Undoes the number that bindPhone put into the session before its request, so
                    // a failed update leaves nothing unsaved behind.
                    UserSession.getInstance().telephone = "";
                    String err = (String) msg.obj;
                    ToastUtil.show(context, err);
                    // Closes the one-tap page and the loading dialog, so a failure on either bind
                    // path leaves no overlay open.
                    if (authHelper != null) {
                        authHelper.quitLoginPage();
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }

    };

    private void bindPhone() {
        // The session is changed before the request and saved only in onSuccess; handler case 1
        // clears it again on failure.
        UserSession.getInstance().telephone = phone;
        new UserProfileApi(context).updateProfile(new UserProfileApi.UserProfileCallback() {

            @Override
            public void onSuccess(String string) {
                UserSession.getInstance().save();
                callback.onDone();
                if (authHelper != null) {
                    authHelper.quitLoginPage();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // dismiss triggers onDismiss, which also clears pending handler messages.
                dismiss();
            }

            @Override
            public void onFailed(String err) {
                // Failure is routed through the handler rather than shown directly, so the toast
                // and dismissals run on the handler's thread.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = err;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * Disables the button and starts a 60000 ms tracker with 1000 ms ticks, kept in MyApplication
     * and keyed by the typed number, so it can outlive this dialog and be resumed by onCreate or
     * onClick.
     */
    private void startCountdown() {
        codeButton.setClickable(false);
        codeButton.setText("获取验证码(" + String.valueOf(countdown) + "s)");
        codeButton.setTextColor(context.getResources().getColor(R.color.third_txt));
        MyApplication.getInstance().initTracker(60000, 1000, phoneEdit.getText().toString(), new CountdownHelper.CountdownListener() {
            @Override
            public void onTick(long millis) {
                DebugLogger.d("progress = " + millis);
                // The callbacks can fire after the views are gone, so they stop if the button is
                // null.
                if (codeButton == null) {
                    return;
                }
                // Integer division drops the fraction: 42500 ms remaining shows as 42s.
                codeButton.setText("获取验证码(" + millis / 1000 + "s)");
                codeButton.setTextColor(context.getResources().getColor(R.color.color_999999));
            }

            @Override
            public void onFinish() {
                DebugLogger.d("onCountdownEnd");
                if (codeButton == null) {
                    return;
                }
                codeButton.setText("获取验证码");
                countdown = 60;
                codeButton.setClickable(true);
                codeButton.setTextColor(context.getResources().getColor(R.color.speed_line));
            }
        });

    }

    /**
     * Posts the one-tap token as JSON under the given action; the response's "telephone" becomes
     * phone and bindPhone runs behind a loading dialog. If that field is missing, the exception is
     * only printed, so no bind happens.
     */
    private void bindWithToken(String accessToken) {
        String action = "1144";
        Map<String, Object> map = new HashMap<>();
        map.put("accessToken", accessToken);
        ApiClient.post(context, action, new Gson().toJson(map), new StatusCallback() {
            @Override
            public void onSuccess(String respString) {
                try {
                    JSONObject jsonObject = new JSONObject(respString);
                    phone = jsonObject.getString("telephone");
                    loadingDialog = AgreementDialog2
                            .createLoading(context,
                                    "绑定中，请稍候");
                    bindPhone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String reason) {
                // Only the loading dialog is closed on this failure; the session is not touched
                // because bindPhone has not run.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailed(String resCode, String reason) {
                ReportUtils.notifyFailed(this, resCode, reason);
            }
        });
    }


    //获取token
    public void fetchToken(int timeoutMillis) {
        // Needs authHelper to be non-null; the token arrives later in tokenListener, not as a
        // return value.
        authHelper.getLoginToken(context, timeoutMillis);
    }

    private PhoneNumberAuthHelper authHelper;
    BaseAuthPage authLoader;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks empty input, then format; if the tracker still has more than one second for
            // this number, it resumes the countdown instead of sending another SMS. Reopening 20 s
            // after a send leaves 40000 ms, so no new code is requested.
            case R.id.m_code_tv:
                phone = phoneEdit.getText().toString();
                if (StringUtil.isEmpty(phone)) {
                    ToastUtil.show(context, "请输入手机号!");
                } else {
                    if (CommonUtils.isPhoneNumber(phone)) {
                        long millis = MyApplication.getInstance().getStatValue(phone);
                        if (millis > 1000) {
                            startCountdown();
                            return;
                        }
                        sendSmsCode();
                    } else {
                        ToastUtil.show(context, "手机号格式不正确!");
                    }
                }
                break;
            case R.id.m_cancle_tv:
                dismiss();
                break;
            case R.id.m_bind_tv:
                phone = phoneEdit.getText().toString();
                verifyCode = codeEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(context, "请输入手机号!");
                } else if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.show(context, "请输入验证码!");
                } else {
                    // Compares with the code that sendSmsCode stored in DeviceIdHolder when the
                    // send succeeded.
                    if (verifyCode.equals(DeviceIdHolder.smsCode)) {
                        bindPhone();
                    } else {
                        ToastUtil.show(context, "验证码不正确!");
                    }
                }
                break;
            case R.id.confirm2:
                startAuth();
                break;
            case R.id.tv_show_msg:
                aliLayout.setVisibility(View.GONE);
                msgCodeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void startAuth() {
        // Takes the helper instance again with the same tokenListener, shows authLoader's loading,
        // and requests a token with a 5000 ms timeout.
        authHelper = PhoneNumberAuthHelper.getInstance(MyApplication.getInstance(), tokenListener);
        authHelper.checkEnvAvailable(2);
        authLoader.showLoading();
        authHelper.setAuthPageUseDayLight(true);
        fetchToken(5000);
    }

    private void sendSmsCode() {
        // Sends to the phone value that onClick has just validated.
        new SendSmsCode(context).sendVerifyCode(new StatusCallback() {
            @Override
            public void onSuccess(String code) {
                DeviceIdHolder.smsCode = code;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed(String msg) {
                Message message = new Message();
                message.what = 1;
                message.obj = msg;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(String resCode, String reason) {
                ReportUtils.notifyFailed(this, resCode, reason);
            }
        }, phone);
    }

    /**
     * Created in bindWithToken; it is closed on bind success, on failure and when this dialog is
     * dismissed.
     */
    AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_phone);
        setOnDismissListener(this);
        // The dialog is 80 dp narrower than the screen: on a 1080 px screen where 80 dp is 240 px,
        // it is 840 px wide.
        int width = ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2px(context, 80.0F);
        getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneEdit = findViewById(R.id.m_phone_et);
        codeEdit = findViewById(R.id.m_code_et);
        codeButton = findViewById(R.id.m_code_tv);
        cancelButton = findViewById(R.id.m_cancle_tv);
        bindButton = findViewById(R.id.m_bind_tv);
        aliLayout = findViewById(R.id.ll_ali);
        msgCodeLayout = findViewById(R.id.ll_msg_code);

        codeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        findViewById(R.id.confirm2).setOnClickListener(this);
        findViewById(R.id.tv_show_msg).setOnClickListener(this);
        countdown = 60;
        // Restores the number saved with the running countdown and resumes that countdown if more
        // than one second is left.
        String phone = (String) PrefsHelper.get(MyApplication.getInstance(), "CountdownTimerPhone", "");
        if (phone != null) {
            phoneEdit.setText(phone);
            long millis = MyApplication.getInstance().getStatValue(phone);
            if (millis > 1000) {
                startCountdown();
            }
        }
        // Must come before BaseAuthPage.create, which receives authHelper; the cast also requires
        // the dialog to be built with an Activity context.
        initSdk("YOUR_AUTH_SDK_SECRET");
        authLoader = BaseAuthPage.create(((Activity) context), authHelper);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops queued handler messages so that no toast or countdown start runs after the dialog
        // has closed.
        handler.removeCallbacksAndMessages(null);
        MyApplication.getInstance().flushEvents();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private TokenResultListener tokenListener;

    public void initSdk(String secret) {
        // Only a response whose code equals "600000" leads to bindWithToken, and the listener is
        // cleared before that call; "600001" is only logged.
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String response) {
                try {
                    final TokenRet tokenRet = TokenRet.fromJson(response);
                    if ("600001".equals(tokenRet.getCode())) {
                        DebugLogger.i("唤起授权页成功：" + response);
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        DebugLogger.i("获取token成功");
                        authHelper.setAuthListener(null);
                        bindWithToken(tokenRet.getToken());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String response) {
                DebugLogger.e("获取token失败：" + response);
                // Every parsed failure code quits the login page, and only codes other than the
                // two listed also show a toast; if parsing throws, the page stays open, but the
                // listener is still cleared below.
                authHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(response);
                    if ("700000".equals(tokenRet.getCode())) {
                        authHelper.quitLoginPage();
                    } else if ("700001".equals(tokenRet.getCode())) {
                        authHelper.quitLoginPage();
                    } else {
                        toast("一键登录失败,请检查移动数据是否打开或切换到其他登录方式", 500);
                        authHelper.quitLoginPage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                authHelper.setAuthListener(null);
            }
        };
        //获取授权管理器实例
        authHelper = PhoneNumberAuthHelper.getInstance(context, tokenListener);
        //设置debug模式
        authHelper.getReporter().setLoggerEnable(false);
        authHelper.setAuthSDKInfo(secret);


    }

    /**
     * Must be called before any bind completes; see the callback field.
     */
    public void setCallback(VoidCallback callback) {
        this.callback = callback;
    }

    @Override
    public void toast(CharSequence sequence) {
        // Passes this dialog as the ToastCapable, so ToastHelper shows the message through it.
        ToastHelper.showToast(this, sequence);
    }

    @Override
    public void toast(Object message, long duration) {
        ToastHelper.showToast(this, message, duration);
    }

}
