/*
 * Drives a login screen that offers SMS-code login, email and password login, and QQ or WeChat
 * authorization, with every route gated on the agreement checkbox. onClick checks the input and
 * starts one of three flows. Phone and third-party logins go through ThirdPartLoginManager and
 * report back through this activity's onSuccess and onFailed, while email goes through
 * PasswordLogin. Every asynchronous result becomes a Message on the shared handler, whose
 * what-code picks the UI response on the main thread: a toast, a countdown, a refresh broadcast or
 * finishing the screen. The SMS countdown lives in MyApplication and is keyed by phone number, so
 * reopening the screen can resume it.
 */
package com.my.peiyine.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.base.ui.BottomDialog;
import com.my.peiyine.bl.bizinterface.AccountService;
import com.my.peiyine.bl.bizinterface.PasswordLogin;
import com.my.peiyine.bl.bizinterface.SendSmsCode;
import com.my.peiyine.bl.bizinterface.model.ParamInfo;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.CountdownHelper;
import com.my.peiyine.cloud.file.DeviceIdHolder;
import com.my.peiyine.login.thirdparty.ThirdPartLoginManager;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.utils.strings.StringUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * Serves as the LoginCallback that ThirdPartLoginManager reports to, for phone logins and for QQ
 * and WeChat logins alike.
 */
public class OtherLoginActivity extends BaseActivity implements ThirdPartLoginManager.LoginCallback {

    @BindView(R.id.m_sms_tv)
    TextView mSmsTv;
    @BindView(R.id.m_email_tv)
    TextView mEmailTv;
    @BindView(R.id.m_sms_ll)
    LinearLayout mSmsLl;
    @BindView(R.id.m_phone_et)
    EditText mPhoneEt;
    @BindView(R.id.m_code_et)
    EditText mCodeEt;
    @BindView(R.id.m_code_tv)
    TextView mCodeTv;
    @BindView(R.id.m_email_ll)
    LinearLayout mEmailLl;
    @BindView(R.id.m_email_et)
    EditText mEmailEt;
    @BindView(R.id.m_pwd_et)
    EditText mPwdEt;
    @BindView(R.id.m_invite_et)
    EditText mInviteEt;
    @BindView(R.id.m_choice_iv)
    ImageView mChoiceIv;
    @BindView(R.id.m_forget_tv)
    TextView mForgetTv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;

    /**
     * Filled from the inputs when the code button or confirm button is tapped; requestSmsCode and
     * loginByPhone read phone, so it must be assigned before they run.
     */
    String phone;
    String verifyCode;
    /**
     * Only the SMS confirm branch assigns this, yet onSuccess reads it after every
     * ThirdPartLoginManager login, QQ and WeChat included.
     */
    String inviteCode;
    /**
     * 1 selects the SMS form and 2 the email form; the default of 1 matches initView hiding the
     * email layout.
     */
    int loginType = 1;
    String email;
    String password;
    /**
     * Toggled by the checkbox or set by confirming the agreement dialog; every login action checks
     * it before proceeding.
     */
    boolean agreementChecked = false;
    /**
     * Only the first label in startCountdown shows this value, and it is never decremented here;
     * initView and onFinish both set it to 60.
     */
    private int countdownSeconds;
    /**
     * Built during construction on the main thread, so messages posted from network callbacks run
     * their UI work there; returning false passes each message on to the Handler's default
     * handleMessage, which does nothing.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //handle msg
            switch (msg.what) {
                // Used for failed SMS sends and failed email logins: the message is shown and the
                // screen stays open for a retry.
                case CONFIRM_VERIFY_CODE_FAILED:
                    //请求失败时提示
                    String response = (String) msg.obj;
                    Toast.makeText(OtherLoginActivity.this, response, Toast.LENGTH_SHORT).show();
                    break;
                case START_LOGIN:
                    loginByPhone();
                    break;
                // Closes the screen without a message; it follows phone or third-party login
                // success whether or not the invite binding worked.
                case HANDLE_REGISTER_RESULT:
                    finish();
                    break;
                // Sent before the SMS request goes out, so the toast and the countdown start
                // without waiting for the server.
                case NEED_REQUEST_VERIFY_CODE:
                    ToastUtil.show(OtherLoginActivity.this, "验证码已发送!");
                    startCountdown();
                    break;
                // Failure from ThirdPartLoginManager, or an empty authorization: shows the
                // message, then closes the screen.
                case CONFIRM_REGISTER_RESULT:
                    String response1 = (String) msg.obj;
                    Toast.makeText(OtherLoginActivity.this, response1, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Email login success only: shows the message, posts a RefreshEvent tagged "login"
                // on the "refresh" RxBus channel for subscribers, notifies through EventPoster,
                // then closes.
                case CONFIRM_LOGIN_RESULT:
                    String msgBody = (String) msg.obj;
                    ToastUtil.show(OtherLoginActivity.this, msgBody);
                    RxBus.get().post("refresh", new RefreshEvent<>("login"));
                    EventPoster.forActivity(OtherLoginActivity.this).post("", null);
                    finish();
                    break;
            }
            return false;
        }
    });
    UMShareAPI shareApi;

    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // A null result counts as failure. It goes through the activity's onFailed, which
            // shows a toast and finishes, and the stored authorization is deleted so the next
            // attempt asks again.
            if (map == null) {
                onFailed("授权失败,请重新授权");
                shareApi.deleteOauth(OtherLoginActivity.this, share_media, null);
                return;
            }
            // Picks the platform by name: a name containing "wx" is treated as WeChat and exactly
            // "qq" as QQ; any other platform does nothing.
            if (share_media.getName().contains("wx")) {
                ParamInfo requester = new ParamInfo();
                requester.authtype = "weixin";
                requester.authname = map.get("name");
                // WeChat sends openid as authpassword and unionid separately, while the QQ branch
                // below uses uid instead.
                requester.authpassword = map.get("openid");
                requester.authunionid = map.get("unionid");
                requester.name = map.get("name");
                // Gender maps "男" to "m" and any other value to "f".
                requester.sex = map.get("gender").equals("男") ? "m" : "f";
                // Contact fields go out blank; only the name, gender and photo come from the
                // platform.
                requester.qq = "";
                requester.telephone = "";
                requester.weixin = "";
                requester.email = "";
                requester.photo = map.get("iconurl");

                doThirdPartyLogin(requester);
            }else {
                if (share_media.getName().equals("qq")){
                    ParamInfo requester = new ParamInfo();
                    requester.authtype = "qq";
                    requester.authname = map.get("name");
                    requester.authpassword = map.get("uid");
                    requester.authunionid = map.get("unionid");
                    requester.name = map.get("name");
                    requester.sex = map.get("gender").equals("男") ? "m" : "f";
                    requester.qq = "";
                    requester.telephone = "";
                    requester.weixin = "";
                    requester.email = "";
                    requester.photo = map.get("iconurl");

                    doThirdPartyLogin(requester);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Only an error whose message contains the not-installed text gets a prompt; other
            // errors, like onCancel, give the user no feedback.
            if (throwable.getMessage().contains("没有安装应用")){
                if (share_media.getName().contains("wx")){
                    ToastUtil.show(OtherLoginActivity.this, "请先安装微信！");
                }else {
                    if (share_media.getName().equals("qq")){
                        ToastUtil.show(OtherLoginActivity.this, "请先安装QQ！");
                    }
                }
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
        }
    };

    /**
     * Any type other than 1 shows the email form, and the forgot-password link is visible only in
     * email mode.
     */
    private void switchLoginTab(int type) {
        if (type == 1) {
            mSmsTv.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
            mEmailTv.setTextColor(ContextCompat.getColor(this, R.color.third_txt));
            mSmsLl.setVisibility(View.VISIBLE);
            mEmailLl.setVisibility(View.GONE);
            mForgetTv.setVisibility(View.INVISIBLE);
        } else {
            mSmsTv.setTextColor(ContextCompat.getColor(this, R.color.third_txt));
            mEmailTv.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
            mSmsLl.setVisibility(View.GONE);
            mEmailLl.setVisibility(View.VISIBLE);
            mForgetTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The result comes back through this activity's onSuccess or onFailed.
     */
    private void doThirdPartyLogin(ParamInfo info) {
        ThirdPartLoginManager.getInstance().login(info, this);
    }

    private void startCountdown() {
        // Disabled so no second request can be made while the countdown runs; onFinish enables it
        // again.
        mCodeTv.setClickable(false);
        mCodeTv.setText("获取验证码" + "(" + String.valueOf(countdownSeconds) + "s)");
        mCodeTv.setTextColor(getResources().getColor(R.color.third_txt));
        // The countdown runs in MyApplication with 60000, 1000 and the typed phone, so it can
        // outlive this activity; initView asks for it again when the screen reopens.
        MyApplication.getInstance().initTracker(60000L, 1000L, mPhoneEt.getText().toString(), new CountdownHelper.CountdownListener() {
            @Override
            public void onTick(long progress) {
                //倒计时进度回调
                DebugLogger.log("progress = " + progress);
                // Ticks can arrive when no view is bound, so the guard returns instead of touching
                // the label.
                if (mCodeTv == null) {
                    return;
                }
                // Progress is in milliseconds: for example, 42000 shows "(42s)".
                mCodeTv.setText("获取验证码" + "(" + progress / 1000 + "s)");
                mCodeTv.setTextColor(getResources().getColor(R.color.color_999999));
            }

            @Override
            public void onFinish() {
                //倒计时完成回调
                DebugLogger.log("onCountdownEnd");
                if (mCodeTv == null) {
                    return;
                }
                mCodeTv.setText("获取验证码");
                // Resets the label, the stored seconds and the clickability so a new code can be
                // requested.
                countdownSeconds = 60;
                mCodeTv.setClickable(true);
                mCodeTv.setTextColor(getResources().getColor(R.color.speed_line));
            }

        });
    }

    /**
     * 使用手机号登录
     */
    private void loginByPhone() {
        // Makes the same call the confirm button makes directly; here it is reached through the
        // START_LOGIN handler case.
        ThirdPartLoginManager.getInstance().loginWithPhone(phone, this);
    }

    /**
     * 使用邮箱登录
     */
    private void loginByEmail() {
        // Sends "email" as the type with the email and password that the confirm branch must
        // already have stored. Success leads to CONFIRM_LOGIN_RESULT, and failure to a toast that
        // keeps the screen open.
        new PasswordLogin(this).login(new PasswordLogin.LoginCallback() {
            @Override
            public void onSuccess(String msg) {
                Message msgSend = new Message();
                msgSend.what = CONFIRM_LOGIN_RESULT;
                msgSend.obj = msg;
                handler.sendMessage(msgSend);
            }

            @Override
            public void onFailed(String msg) {
                Message msgSend = new Message();
                msgSend.obj = msg;
                msgSend.what = CONFIRM_VERIFY_CODE_FAILED;
                handler.sendMessage(msgSend);
            }
        }, "email", email, password);
    }

    /**
     * 手机号登录后绑定邀请码
     */
    private void bindInviteCode() {
        // Both outcomes send the same code, so a failed binding still closes the screen and shows
        // no message.
        new AccountService(this).bindUser(new AccountService.ResultCallback() {
            @Override
            public void onSuccess(String msg) {
                Message msgSend = new Message();
                msgSend.what = HANDLE_REGISTER_RESULT;
                handler.sendMessage(msgSend);
            }

            @Override
            public void onFailed(String msg) {
                Message msgSend = new Message();
                msgSend.what = HANDLE_REGISTER_RESULT;
                handler.sendMessage(msgSend);
            }
        }, inviteCode);
    }


    void initView() {
        applyImmersiveTop(findViewById(R.id.title_layout));
        mRightTv.setText("注册");
        // The register entry is hidden, so its click case below is reached only if something makes
        // it visible again.
        mRightTv.setVisibility(View.GONE);
        mEmailLl.setVisibility(View.GONE);
        mTitleTv.setText("登录");
        countdownSeconds = 60;
        shareApi = UMShareAPI.get(this);
        // Restores the phone saved under "CountdownTimerPhone". If MyApplication still reports
        // more than 1000 for it, the countdown resumes and the code button stays locked across
        // reopening.
        String phone = (String) PrefsHelper.getString(this, "CountdownTimerPhone", "");
        if (phone != null) {
            mPhoneEt.setText("" + phone);
            if (MyApplication.getInstance().getStatValue(phone) > 1 * 1000) {
                startCountdown();
            }
        }

    }

    /**
     * The handler's what-codes; they only need to be distinct from one another.
     */
    private static final int CONFIRM_VERIFY_CODE_FAILED = 3;
    private static final int START_LOGIN = 2000;
    private static final int HANDLE_REGISTER_RESULT = 0;
    private static final int CONFIRM_REGISTER_RESULT = 1;
    private static final int NEED_REQUEST_VERIFY_CODE = 2;
    private static final int CONFIRM_LOGIN_RESULT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_login);
        // Binding has to happen before initView, because initView uses the bound views.
        ButterKnife.bind(this);

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share SDK can finish the authorization started by
        // getPlatformInfo and call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @OnClick({R.id.m_back_iv,R.id.m_sms_tv, R.id.m_email_tv, R.id.m_code_tv, R.id.m_confirm_btn, R.id.qq, R.id.wx, R.id.user_statement, R.id.privacy, R.id.m_choice_iv,
            R.id.m_right_tv, R.id.m_forget_tv})
    public void onClick(View view) {
        // Only the two navigation cases use this intent.
        Intent intent = new Intent();
        switch (view.getId()) {

            // Both navigation cases start the target screen and finish this one.
            case R.id.m_forget_tv:
                intent.setClass(OtherLoginActivity.this, FindpasswordActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.m_right_tv:
                intent.setClass(OtherLoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.m_sms_tv:
                loginType = 1;
                switchLoginTab(loginType);
                break;
            case R.id.m_email_tv:
                loginType = 2;
                switchLoginTab(loginType);
                break;
            // Flips the flag and swaps the checkbox icon to match.
            case R.id.m_choice_iv:
                if (agreementChecked) {
                    agreementChecked = false;
                    mChoiceIv.setImageResource(R.mipmap.icon_unchoice);
                } else {
                    agreementChecked = true;
                    mChoiceIv.setImageResource(R.mipmap.icon_choice_pay);
                }
                break;
            case R.id.m_code_tv:
                // The phone must be non-empty and pass CommonUtils.isPhoneNumber before anything
                // is sent.
                phone = mPhoneEt.getText().toString();
                if (StringUtil.isEmpty(phone)) {
                    ToastUtil.show(this, "请输入手机号!");
                    return;
                }
                if (!CommonUtils.isPhoneNumber(phone)) {
                    ToastUtil.show(this, "手机号格式不正确!");
                    return;
                }
                //开始计时，如果该手机号在倒计时内，不可请求验证码
                boolean canRequest = MyApplication.getInstance().getStatValue(phone) > 1 * 1000;
                // If MyApplication still reports more than 1000 for this phone, the existing
                // countdown resumes with no new request. Otherwise a code is requested, except for
                // CommonUtils.getDefaultPhone(), which gets neither.
                if (canRequest) {
                    startCountdown();
                } else {
                    //调用发送短信验证码的接口
                    if (!phone.equals(CommonUtils.getDefaultPhone())) {
                        requestSmsCode();
                    }
                    return;
                }

                break;
            case R.id.m_confirm_btn:
                // SMS branch: it reads all three inputs, including the optional invite code used
                // later by onSuccess.
                if (loginType == 1) {
                    phone = mPhoneEt.getText().toString();
                    verifyCode = mCodeEt.getText().toString();
                    inviteCode = mInviteEt.getText().toString();

                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(this, "请输入手机号!");
                    return;
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.show(this, "请输入验证码!");
                    return;
                }
                // The entered code is compared with DeviceIdHolder.smsCode, which requestSmsCode
                // stores; the default phone skips this comparison.
                if (!phone.equals(CommonUtils.getDefaultPhone()) && !verifyCode.equals(DeviceIdHolder.smsCode)) {
                    ToastUtil.show(this, "验证码不正确!");
                    return;
                }
                // If the agreement is unchecked, confirming the dialog sets the flag, updates the
                // icon and carries on with the same login, so the user does not tap again.
                if (!agreementChecked) {
                    AgreementDialog2.show(OtherLoginActivity.this, new BottomDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(BottomDialog dialog, View view) {
                            agreementChecked = true;
                            mChoiceIv.setImageResource(R.mipmap.icon_choice_pay);
                            ThirdPartLoginManager.getInstance().loginWithPhone(phone, OtherLoginActivity.this);
                        }
                    });
                    return;
                }
                // The outcome arrives through onSuccess or onFailed below.
                ThirdPartLoginManager.getInstance().loginWithPhone(phone, this);
                    break;
            } else {
                    // Email branch: email and password only need to be non-empty; no format check
                    // is done here.
                    email = mEmailEt.getText().toString();
                    password = mPwdEt.getText().toString();
                    if (StringUtil.isEmpty(email)) {
                        ToastUtil.show(this, "请输入您的邮箱!");
                        return;
                    }
                    if (StringUtil.isEmpty(password)) {
                        ToastUtil.show(this, "请输入您的密码!");
                        return;
                    }
                    if (!agreementChecked) {
                        AgreementDialog2.show(OtherLoginActivity.this, new BottomDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm(BottomDialog dialog, View view) {
                                agreementChecked = true;
                                mChoiceIv.setImageResource(R.mipmap.icon_choice_pay);
                                loginByEmail();
                            }
                        });
                        return;
                    }
                    loginByEmail();
                }
                break;
            case R.id.m_back_iv:
                finish();
                break;
            // The QQ and WeChat buttons start platform authorization, and authListener receives
            // the result.
            case R.id.qq:
                if (!agreementChecked) {
                    AgreementDialog2.show(OtherLoginActivity.this, new BottomDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(BottomDialog dialog, View view) {
                            agreementChecked = true;
                            mChoiceIv.setImageResource(R.mipmap.icon_choice_pay);
                            shareApi.getPlatformInfo(OtherLoginActivity.this, SHARE_MEDIA.QQ, authListener);
                        }
                    });
                    return;
                }
                shareApi.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.wx:
                if (!agreementChecked) {
                    AgreementDialog2.show(OtherLoginActivity.this, new BottomDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(BottomDialog dialog, View view) {
                            agreementChecked = true;
                            mChoiceIv.setImageResource(R.mipmap.icon_choice_pay);
                            shareApi.getPlatformInfo(OtherLoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        }
                    });
                    return;
                }
                shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            // Opens the terms page and the privacy page in HelpActivity, each with its own title.
            case R.id.user_statement:
                HelpActivity.start(this, "用户服务条款", "http://www.docs-host.example/newapp/default/#/?app=配音鹅&c=ExampleCorp&type=py&abb=Example");
                break;
            case R.id.privacy:
                HelpActivity.start(this, getString(R.string.app_name) + "隐私政策", "http://www.docs-host.example/newapp/default/#/pages/privacy/py/privacy?app=配音鹅&c=ExampleCorp&type=py&abb=Example&appid=YOUR_APP_ID");
                break;
            default:
                break;
        }
    }

    private void requestSmsCode() {
        // Posted first, so the success toast and the countdown appear even if the request then
        // fails.
        handler.sendEmptyMessage(NEED_REQUEST_VERIFY_CODE);
        SendSmsCode sendSmsCode = new SendSmsCode(this);
        sendSmsCode.sendVerifyCode(new StatusCallback() {
            @Override
            public void onSuccess(String smsCode) {
                //保存验证码
                DeviceIdHolder.smsCode = smsCode;
            }

            @Override
            public void onFailed(String errorMsg) {
                Message msgSend = new Message();
                msgSend.obj = errorMsg;
                msgSend.what = CONFIRM_VERIFY_CODE_FAILED;
                handler.sendMessage(msgSend);
            }

            @Override
            public void onFailed(String code, String msg) {
                // The callback object itself is passed as the first argument, not the activity.
                ReportUtils.notifyFailed(this, code, msg);
            }
        }, phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so no toast or finish runs after destruction; the countdown in
        // MyApplication keeps going, and its listener's null checks cover that.
        handler.removeCallbacksAndMessages(null);

        MyApplication.getInstance().flushEvents();
    }

    /**
     * Runs after phone, QQ or WeChat login succeeds. For third-party logins, inviteCode holds
     * whatever an earlier SMS confirm left, if anything. Every path ends in
     * HANDLE_REGISTER_RESULT, which closes the screen.
     */
    @Override
    public void onSuccess() {
        //登录流程结束后判断邀请码是否为空
        if (StringUtil.isEmpty(inviteCode)) {
            //邀请码为空，回调结束当前界面
            Message msg = new Message();
            msg.what = OtherLoginActivity.HANDLE_REGISTER_RESULT;
            handler.sendMessage(msg);
        } else {
            //当邀请码不为空，请求绑定邀请码
            bindInviteCode();
        }
    }

    /**
     * Also reached from authListener when authorization returns no data; the message is shown,
     * then the screen closes.
     */
    @Override
    public void onFailed(String msg) {
        Message msgSend = new Message();
        msgSend.what = OtherLoginActivity.CONFIRM_REGISTER_RESULT;
        msgSend.obj = msg;
        handler.sendMessage(msgSend);
    }
}
