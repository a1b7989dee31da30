/*
 * Binds a phone number to the signed-in user, either by typing the number and an SMS code or by a
 * one-tap carrier login whose token the server exchanges for the number. Both paths end in
 * submitBind, which reads the shared phoneNumber field, saves it to UserSession and sends a
 * profile update. Background callbacks post small numbered messages to messageHandler, which does
 * the toasts, dialog dismissal and finishing. The auth helper and its token listener are built in
 * onCreate before the auth page that uses them. The SMS resend countdown is kept by MyApplication
 * per phone number, so it can resume after the screen is reopened.
 */
package com.my.peiyine.ui.usercenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.SendSmsCode;
import com.my.peiyine.bl.bizinterface.UserProfileApi;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.peiyine.cloud.file.BaseAuthPage;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.CountdownHelper;
import com.my.peiyine.cloud.file.DeviceIdHolder;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.utils.strings.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener {
    TextView skipView;
    TextView titleView, codeView;
    EditText phoneEdit, codeEdit,inviterEdit;
    Button confirmButton;
    AlertDialog loadingDialog4;
    /**
     * phoneNumber is written by the code button, the confirm button and the token exchange, and
     * submitBind reads whichever value was written last; status holds the intent extra until a
     * bind succeeds.
     */
    String verifyCode, status, phoneNumber;
    private PhoneNumberAuthHelper authHelper;
    private TokenResultListener tokenListener;
    LinearLayout aliLayout, msgCodeLayout;
    /**
     * The seconds shown when a countdown starts; set to 60 in onCreate and reset to 60 when a
     * countdown finishes.
     */
    private int countdownSeconds;
    BaseAuthPage authPage;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    ToastUtil.show(BindMobileActivity.this, "验证码已发送!");
                    startCountdown();
                    break;
                case 1:
                    String v = (String) message.obj;
                    ToastUtil.show(BindMobileActivity.this, v);
                    if (loadingDialog4 != null)
                        loadingDialog4.dismiss();
                    if (authHelper != null)
                        authHelper.quitLoginPage();
                    break;
                case 3:
                    if (loadingDialog4 != null)
                        loadingDialog4.dismiss();
                    if (authHelper != null)
                        authHelper.quitLoginPage();
                    finish();
                    break;
                case 4:
                    String n = (String) message.obj;
                    ToastUtil.show(BindMobileActivity.this, n);
                    if (authHelper != null)
                        authHelper.quitLoginPage();
                    if (loadingDialog4 != null)
                        loadingDialog4.dismiss();
                    finish();
                    break;
            }
        }
    };

    /**
     * Locks the code button and hands timing to MyApplication, keyed by the number in the edit
     * box, so the same number's timer can be found again later.
     */
    private void startCountdown() {
        codeView.setClickable(false);
        codeView.setText("获取验证码(" + String.valueOf(countdownSeconds) + "s)");
        codeView.setTextColor(getResources().getColor(R.color.color_999999));
        // Runs 60000 ms in total with a tick every 1000 ms.
        MyApplication.getInstance().initTracker(60 * 1000, 1000, phoneEdit.getText().toString(), new CountdownHelper.CountdownListener() {
            @Override
            public void onTick(long remainingTime) {
                if (codeView == null) {
                    return;
                }
                // Whole seconds are shown by integer division, so a remainingTime of 45300 ms
                // shows as 45s.
                codeView.setText("获取验证码(" + remainingTime / 1000 + "s)");
                codeView.setTextColor(getResources().getColor(R.color.color_999999));
            }

            @Override
            public void onFinish() {
                if (codeView == null) {
                    return;
                }
                codeView.setText("获取验证码");
                // Resets the starting value so the next countdown again opens at 60s.
                countdownSeconds = 60;
                codeView.setClickable(true);
                codeView.setTextColor(getResources().getColor(R.color.speed_line));
            }
        });
    }

    /**
     * Gets the helper again with the application context and the same listener, closes the custom
     * auth page, then asks for a token with a timeout of 5000.
     */
    private void startAuthLogin() {
        authHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), tokenListener);
        authHelper.checkEnvAvailable(2);
        authPage.dismiss();
        authHelper.setAuthPageUseDayLight(true);
        requestLoginToken(5000);
    }

    private void submitBind() {
        // The number is stored in the local session before the server call, so it stays there even
        // when updateProfile fails.
        UserSession.getInstance().telephone = phoneNumber;
        UserSession.getInstance().save();
        UserProfileApi api = new UserProfileApi(this);
        api.updateProfile(new UserProfileApi.UserProfileCallback() {
            @Override
            public void onSuccess(String msg) {
                status = "onSuccess";
                // Clears the forced-bind flag that onCreate set when a status extra was present.
                PrefsHelper.put(BindMobileActivity.this, "isBind", false);
                EventPoster.getInstance(BindMobileActivity.this).post("", null);
                RxBus.get().post("refresh", new RefreshEvent<String>("login_complete"));
                // The auth helper is closed on both results even on the SMS path, which is safe
                // because initAuthSdk always creates it in onCreate.
                authHelper.hideLoginLoading();
                authHelper.quitLoginPage();
                finish();
            }

            @Override
            public void onFailed(String msg) {
                authHelper.hideLoginLoading();
                authHelper.quitLoginPage();
                toast(msg);
            }
        });
    }


    /**
     * Requests an SMS for phoneNumber, so the caller must set that field first.
     */
    private void sendVerifyCode() {
        SendSmsCode smsCode = new SendSmsCode(this);
        smsCode.sendVerifyCode(new StatusCallback() {
            @Override
            public void onSuccess(String response) {
                // The confirm button later compares the typed code against this stored value.
                DeviceIdHolder.smsCode = response;
                messageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed(String code, String msg) {
                ReportUtils.notifyFailed(this, code, msg);
            }

            @Override
            public void onFailed(String msg) {
                // The error text goes through the handler so the toast and the dialog and page
                // cleanup happen on the UI thread.
                Message message = new Message();
                message.obj = msg;
                message.what = 1;
                messageHandler.sendMessage(message);
            }
        }, phoneNumber);
    }

    // 用一键登录的token换取手机号
    private void requestPhoneByToken(String token) {
        // The token is sent under the key accessToken as a JSON body to request 1144.
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("accessToken", token);
        ApiClient.request(this, "1144", new Gson().toJson(jsonMap), new StatusCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Throws if the reply has no telephone field; the catch below only prints it,
                    // so submitBind is not reached.
                    phoneNumber = object.getString("telephone");
                    // This dialog is dismissed by the handler or by the failure branch below; a
                    // successful bind finishes the Activity instead.
                    loadingDialog4 = AgreementDialog2.createLoading(BindMobileActivity.this, "登录中，请稍候");
                    submitBind();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String equipmentCode, String msg) {
                ReportUtils.notifyFailed(this, equipmentCode, msg);
            }

            @Override
            public void onFailed(String msg) {
                authHelper.hideLoginLoading();
                authHelper.quitLoginPage();
                if (loadingDialog4 != null)
                    loadingDialog4.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after super, so every exit through back or skip sends this empty event.
        EventPoster.getInstance(this).post("", null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
            case R.id.m_skip_tv:
                onBackPressed();
                break;
            case R.id.code:
                // The number is read fresh on each tap, so an edit after an earlier send is used.
                phoneNumber = phoneEdit.getText().toString();
                if (StringUtil.isEmpty(phoneNumber)) {
                    ToastUtil.show(this, "请输入手机号!");
                } else if (!CommonUtils.isPhoneNumber(phoneNumber)) {
                    ToastUtil.show(this, "手机号格式不正确!");
                } else {
                    //初始化定时器
                    if (MyApplication.getInstance().getStatValue(phoneNumber) > 1000) {
                        startCountdown();
                    } else {
                        sendVerifyCode();
                    }

                }
                break;
            case R.id.confirm:
                // inviteCode is read here but not used by the checks below.
                phoneNumber = phoneEdit.getText().toString();
                verifyCode = codeEdit.getText().toString();
                String inviteCode = inviterEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.show(this, "请输入手机号!");
                } else if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.show(this, "请输入验证码!");
                } else if (!verifyCode.equals(DeviceIdHolder.smsCode)) {
                    ToastUtil.show(this, "验证码不正确!");
                } else {
                    submitBind();
                }
                break;
            case R.id.confirm2:
                startAuthLogin();
                break;
            case R.id.tv_show_msg:
                aliLayout.setVisibility(View.GONE);
                msgCodeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        getIntent().getStringExtra("type");
        status = getIntent().getStringExtra("status");
        skipView = findViewById(R.id.m_skip_tv);
        titleView = findViewById(R.id.title);
        phoneEdit = findViewById(R.id.phone_et);
        codeEdit = findViewById(R.id.code_et);
        inviterEdit = findViewById(R.id.m_inviter_et);
        codeView = findViewById(R.id.code);
        confirmButton = findViewById(R.id.confirm);
        aliLayout = findViewById(R.id.ll_ali);
        msgCodeLayout = findViewById(R.id.ll_msg_code);
        titleView.setText("手机绑定");
        applyImmersiveTop(findViewById(R.id.head));
        countdownSeconds = 60;
        findViewById(R.id.back).setOnClickListener(this);
        codeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        skipView.setOnClickListener(this);
        findViewById(R.id.tv_show_msg).setOnClickListener(this);
        findViewById(R.id.confirm2).setOnClickListener(this);
        // Reloads the number whose countdown was last tracked; if its timer is still over 1000,
        // the locked button and the countdown come back.
        String phone = (String) PrefsHelper.get(this, "CountdownTimerPhone", "");
        if (phone != null) {
            phoneEdit.setText(phone + "");
            if (MyApplication.getInstance().getStatValue(phone) > 1000) {
                startCountdown();
            }
        }
        String publicKey = "YOUR_AUTH_SDK_INFO";
        // Must come before BaseAuthPage.create, which is given authHelper.
        initAuthSdk(publicKey);
        authPage = BaseAuthPage.create(this, authHelper);
        // 判断强制绑定手机
        if (StringUtil.isEmpty(status)) {
            skipView.setVisibility(View.VISIBLE);
        } else {
            skipView.setVisibility(View.GONE);
            PrefsHelper.put(this, "isBind", true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().flushEvents();
    }

    public void initAuthSdk(String publicKey) {
        // The SDK reports results through this listener, both for showing the page and for the
        // token.
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String s) {
                dismissLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // 600001 is only logged; only 600000 goes on to exchange the token for the
                    // number.
                    if ("600001".equals(tokenRet.getCode())) {
                        DebugLogger.log("唤起授权页成功：" + s);
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        DebugLogger.log("获取token成功：" + s);
                        // The listener is removed first, so a repeated success callback cannot
                        // start a second exchange.
                        authHelper.setAuthListener(null);
                        requestPhoneByToken(tokenRet.getToken());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(final String s) {
                dismissLoading();
                authHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Every failure closes the login page; 700000 and 700001 do it without the
                    // toast that all other codes get.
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
                // Runs after the try, so the listener is removed even when parsing the result
                // throws.
                authHelper.setAuthListener(null);
            }
        };
        // Uses the Activity as context; startAuthLogin later fetches the helper again with the
        // application context.
        authHelper = PhoneNumberAuthHelper.getInstance(BindMobileActivity.this, tokenListener);
        authHelper.getReporter().setLoggerEnable(false);
        authHelper.setAuthSDKInfo(publicKey);
    }

    /**
     * Shows a loading view right after the token request; both listener callbacks dismiss it.
     */
    public void requestLoginToken(int timeOut) {
        authHelper.getLoginToken(this, timeOut);
        showLoadingSimple("正在唤起授权页");
    }

}
