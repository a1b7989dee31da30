/*
 * Shows a dialog-styled login chooser with WeChat sign-in, a switch to OtherLoginActivity, two
 * agreement pages and a close button. WeChat login starts only once choiceChecked is true, set
 * either by tapping the checkbox icon or by confirming AgreementDialog2. authListener turns the
 * platform profile map into a ParamInfo and hands it to ThirdPartLoginManager, which reports back
 * through onSuccess or onFailed. Those post to handler, which shows a toast on failure and closes
 * the activity. Progress is broadcast on the RxBus "refresh" tag as "logining", "login" and
 * "userinfo" events.
 */
package com.my.peiyine.ui.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.base.ui.BottomDialog;
import com.my.peiyine.bl.bizinterface.model.ParamInfo;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.login.thirdparty.ThirdPartLoginManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class PreLoginActivity extends BaseActivity implements View.OnClickListener, ThirdPartLoginManager.LoginCallback {

    /**
     * Set in initView; used to request WeChat authorization and to delete it after a failed
     * result.
     */
    UMShareAPI shareApi;
    ImageView choiceIv;
    /**
     * Agreement-accepted flag; it starts false each time an instance is created.
     */
    boolean choiceChecked = false;

    private void initView() {
        // The theme is set before setContentView so the dialog style applies to the inflated
        // layout.
        setTheme(R.style.ActivityDialogStyle);
        setContentView(R.layout.activity_prelogin);
        applyImmersiveDefault();
        findViewById(R.id.exitBtn).setOnClickListener(this);
        findViewById(R.id.sign_weixin_btn).setOnClickListener(this);
        findViewById(R.id.sign_other_btn).setOnClickListener(this);
        findViewById(R.id.user_statement).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        choiceIv = (ImageView) findViewById(R.id.m_choice_iv);
        choiceIv.setOnClickListener(this);
        shareApi = UMShareAPI.get(PreLoginActivity.this);
    }

    /**
     * Any exception from startActivity is printed and swallowed, so callers get no sign that the
     * screen failed to open.
     */
    public static void start(Activity activity) {
        try {
            Intent intent = new Intent(activity, PreLoginActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing this as the callback routes the manager's result to onSuccess or onFailed below.
     */
    private void doLogin(ParamInfo info) {
        ThirdPartLoginManager.getInstance().login(info, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_choice_iv: {
                // Toggles the flag and swaps the checkbox icon to match it.
                if (choiceChecked) {
                    choiceChecked = false;
                    choiceIv.setImageResource(R.mipmap.icon_unchoice);
                } else {
                    choiceChecked = true;
                    choiceIv.setImageResource(R.mipmap.icon_choice_pay);
                }
                break;
            }
            case R.id.privacy: {
                HelpActivity.start(PreLoginActivity.this, getString(R.string.app_name) + "隐私政策", "http://service.example/newapp/default/#/pages/privacy/py/privacy?app=示例应用&c=演示工作室&type=py&abb=演示&appid=YOUR_APP_ID");
                break;
            }
            case R.id.sign_other_btn: {
                startActivity(new Intent(this, OtherLoginActivity.class));
                // Finishing here keeps this screen from staying under OtherLoginActivity.
                finish();
                break;
            }
            case R.id.sign_weixin_btn: {
                if (choiceChecked) {
                    // "logining" is broadcast before the authorization request, and finish is
                    // called right after it without waiting for authListener.
                    RxBus.get().post("refresh", new RefreshEvent<>("logining"));
                    shareApi.getPlatformInfo(PreLoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                    finish();
                } else {
                    // Agreement not yet accepted: ask first, then continue the WeChat login
                    AgreementDialog2.show(PreLoginActivity.this, new BottomDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(BottomDialog dialog, View v) {
                            // Confirming the dialog counts as accepting: the checkbox is ticked,
                            // then the same steps as the accepted branch run.
                            choiceChecked = true;
                            choiceIv.setImageResource(R.mipmap.icon_choice_pay);
                            RxBus.get().post("refresh", new RefreshEvent<>("logining"));
                            shareApi.getPlatformInfo(PreLoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                            finish();
                        }
                    });
                }
                break;
            }
            case R.id.user_statement: {
                HelpActivity.start(PreLoginActivity.this, "用户服务条款", "http://service.example/newapp/default/#/?app=示例应用&c=演示工作室&type=py&abb=演示");
                break;
            }
            case R.id.exitBtn: {
                finish();
                // Called after finish to supply the exit animation, with 0 meaning no enter
                // animation for the screen beneath.
                overridePendingTransition(R.anim.exportclose, 0);
                break;
            }
        }
    }

    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
            // Only results whose platform name contains "wx" are handled; any other platform's
            // result is ignored.
            if (platform.getName().contains("wx")) {
                if (map != null) {
                    // openid is sent as the password and unionid as its own field. A gender of "男"
                    // maps to "m" and any other value to "f"; the contact fields are sent as empty
                    // strings.
                    ParamInfo info = new ParamInfo();
                    info.authtype = "weixin";
                    info.authname = map.get("name");
                    info.authpassword = map.get("openid");
                    info.authunionid = map.get("unionid");
                    info.name = map.get("name");
                    if (map.get("gender").equals("男")) {
                        info.sex = "m";
                    } else {
                        info.sex = "f";
                    }
                    info.qq = "";
                    info.telephone = "";
                    info.weixin = "";
                    info.email = "";
                    info.photo = map.get("iconurl");
                    doLogin(info);
                } else {
                    // A null map is reported like a login failure, and the stored authorization is
                    // deleted so the next attempt authorizes again.
                    onFailed("授权失败,请重新授权");
                    shareApi.deleteOauth(PreLoginActivity.this, platform, null);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Error and cancel both post "login", replacing the "logining" state; neither one
            // closes the activity here.
            RxBus.get().post("refresh", new RefreshEvent<>("login"));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            RxBus.get().post("refresh", new RefreshEvent<>("login"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onFailed(String error) {
        // Results go through handler so the toast and finish run on the looper the handler was
        // created on, whatever thread the manager calls back on. what 1 means failure and carries
        // the error text; 0 means success.
        Message message = new Message();
        message.what = 1;
        message.obj = error;
        handler.sendMessage(message);
    }

    @Override
    public void onSuccess() {
        // "userinfo" is posted before the message so listeners can reload the profile.
        RxBus.get().post("refresh", new RefreshEvent<>("userinfo"));
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both message codes end in finish; only code 1 shows a toast, with the error appended
            // to the prefix.
            if (msg.what == 1) {
                String error = (String) msg.obj;
                Toast toast = Toast.makeText(PreLoginActivity.this, "登录失败，请稍候重试:" + error, Toast.LENGTH_SHORT);
                toast.show();
            }
            finish();
        }
    };
}
