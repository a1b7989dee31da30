/*
 * Runs the sign-up screen: email registration with a password confirmation, plus third-party
 * sign-in through the Umeng share SDK for the WEIXIN and QQ platforms. Every path first needs the
 * agreed flag; if it is unset, the agreement dialog is shown and its confirm callback sets the
 * flag, ticks the checkbox image and then continues the action that was tapped. Email registration
 * goes through RegisterService, whose callbacks post messages to a local Handler that dismisses
 * the progress dialog and reacts. For third-party sign-in, authListener packs the platform profile
 * into a ParamInfo for ThirdPartLoginManager, and that manager's LoginCallback results reach
 * messageHandler. Both success paths open UserInoComppleteActivity.
 */
package com.my.peiyine.ui.usercenter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.base.ui.BottomDialog;
import com.my.peiyine.bl.bizinterface.RegisterService;
import com.my.peiyine.bl.bizinterface.model.ParamInfo;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.login.thirdparty.ThirdPartLoginManager;
import com.my.utils.strings.StringUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, ThirdPartLoginManager.LoginCallback {
    RegisterService registerService;
    private ProgressDialog mProgressDialog;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    UMShareAPI shareApi;
    RelativeLayout accountLayout;

    /**
     * Sets the content view, so it must run before onCreate looks up the input fields. initUmeng
     * is called before UMConfigure.getInitStatus is checked, so the check sees the outcome of that
     * attempt.
     */
    void initView(){
        setContentView(R.layout.activity_register);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(R.string.register);
        this.applyImmersiveTop(findViewById(R.id.head));
        findViewById(R.id.wx).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        shareApi = UMShareAPI.get(this);
        accountLayout = findViewById(R.id.m_account_rl);
        MyApplication.getInstance().initUmeng();
        // Hide third-party login when the Umeng SDK is not initialized
        if (!UMConfigure.getInitStatus()) {
            accountLayout.setVisibility(View.GONE);
            findViewById(R.id.wx).setVisibility(View.GONE);
            findViewById(R.id.qq).setVisibility(View.GONE);
        }
    }

    /**
     * The result arrives later through this activity's onSuccess or onFailed, because the activity
     * itself is passed as the LoginCallback.
     */
    private void thirdPartyLogin(ParamInfo info) {
        ThirdPartLoginManager manager = ThirdPartLoginManager.getInstance();
        manager.login(info,this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because it inflates the layout that the findViewById calls below read
        // from.
        initView();
        emailInput = findViewById(R.id.input_mail);
        passwordInput = findViewById(R.id.input_pd);
        confirmPasswordInput = findViewById(R.id.confirm_pd);
        findViewById(R.id.user_statement).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        choiceImage = findViewById(R.id.m_choice_iv);
        findViewById(R.id.confirm).setOnClickListener(this);
        choiceImage.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a registration progress dialog that is still showing, for example when the
        // screen closes before the register callback arrives.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Starts false on each creation. The checkbox image toggles it, and the agreement dialog's
     * confirm sets it to true.
     */
    boolean agreed = false;
    ImageView choiceImage;
    private void doRegister(){
        String emailName = emailInput.getText().toString();
        String pd = passwordInput.getText().toString();
        String confirmPd = confirmPasswordInput.getText().toString();
        if(StringUtil.isEmpty(emailName)) {
            Toast.makeText(RegisterActivity.this, "请输入您的邮箱", 1).show();
            return;
        }
        if(StringUtil.isEmpty(pd)) {
            Toast.makeText(RegisterActivity.this, "请输入您的密码", 1).show();
            return;
        }
        if(StringUtil.isEmpty(confirmPd)) {
            Toast.makeText(RegisterActivity.this, "请确认您的密码", 1).show();
            return;
        }
        if(!confirmPd.equals(pd)) {
            Toast.makeText(RegisterActivity.this, "两次密码输入不一致", 1).show();
            return;
        }
        ProgressDialog progressDialog = ProgressDialog.show(this, null, "注册中...");
        // Kept in the field so onDestroy can dismiss it. The handler below dismisses it through
        // the local reference.
        mProgressDialog = progressDialog;
        // The no-argument Handler binds to the calling thread's looper, which is the UI thread for
        // a click. This lets the service callbacks be handled there as messages: what 0 closes
        // this screen and opens profile completion, and what 1 shows the error text carried in
        // obj.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        progressDialog.dismiss();

                        // finish only marks the activity to close, so the startActivity below
                        // still runs from this context.
                        RegisterActivity.this.finish();
                        {
                            Intent intent = new Intent(RegisterActivity.this, UserInoComppleteActivity.class);
                            RegisterActivity.this.startActivity(intent);
                        }
                        break;
                    case 1:
                        progressDialog.dismiss();
                        String errmsg = (String) message.obj;
                        Toast.makeText(RegisterActivity.this, errmsg, 1).show();
                }
            }
        };
        // A new service is created on each attempt and replaces the field's earlier one.
        registerService = new RegisterService(this);
        RegisterService.RegisterCallback registerCallback =new RegisterService.RegisterCallback(){
            @Override
            public void onSuccess(String loginId) {
                Message message = new Message();
                message.what = 0;
                message.obj = "注册成功,请前往登录";
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(String error) {
                Message message = new Message();
                message.what = 1;
                message.obj = error;
                handler.sendMessage(message);
            }
        };
        registerService.register(registerCallback,"email",emailName,pd);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.confirm:
                // The terms must be accepted before registering
                if(!agreed){

                    // The confirm callback records agreement and goes straight into doRegister, so
                    // accepting the dialog also submits the form. The break skips the direct
                    // doRegister call below.
                    AgreementDialog2.show(this,new BottomDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(BottomDialog self, View view) {
                            RegisterActivity.this.agreed = true;
                            choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                            doRegister();
                        }

                    });
                    break;
                }
                doRegister();
                break;
            case R.id.m_choice_iv:
                // Flips the flag and swaps the icon to match, so the image always reflects the
                // flag.
                if(agreed==true){
                    agreed=false;
                    choiceImage.setImageResource(R.mipmap.icon_unchoice);
                }else{
                    agreed=true;
                    choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                }
                break;
            case R.id.back:
                this.finish();
                break;
            case R.id.user_statement:
                HelpActivity.start(RegisterActivity.this,"用户服务条款","http://www.app-site.example/newapp/default/#/?app=示例应用&c=示例公司&type=py&abb=示例");
                break;
            case R.id.privacy:
                HelpActivity.start(RegisterActivity.this,getString(R.string.app_name)+"隐私政策","http://www.app-site.example/newapp/default/#/pages/privacy/py/privacy?app=示例应用&c=示例公司&type=py&abb=示例&appid=APP_ID");
                break;
            case R.id.wx:
                // This is the same agreement gate as confirm. Once agreed, the profile is
                // requested with authListener, and a "logining" RefreshEvent is posted under the
                // "refresh" RxBus tag.
                if(!agreed){
                    AgreementDialog2.show(this,new BottomDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(BottomDialog self, View view) {
                            RegisterActivity.this.agreed = true;
                            choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                            shareApi.getPlatformInfo(RegisterActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                            RxBus.get().post("refresh", new RefreshEvent<>("logining"));
                        }

                    });
                }else{
                    shareApi.getPlatformInfo(RegisterActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                    RxBus.get().post("refresh", new RefreshEvent<>("logining"));
                }
                break;
            case R.id.qq:
                // Mirrors the WEIXIN branch, but uses SHARE_MEDIA.QQ.
                if(!agreed){

                    AgreementDialog2.show(this,new BottomDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(BottomDialog self, View view) {
                            RegisterActivity.this.agreed = true;
                            choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                            shareApi.getPlatformInfo(RegisterActivity.this, SHARE_MEDIA.QQ, authListener);
                            RxBus.get().post("refresh", new RefreshEvent<>("logining"));
                        }

                    });

                }else{
                    shareApi.getPlatformInfo(RegisterActivity.this, SHARE_MEDIA.QQ, authListener);
                    RxBus.get().post("refresh", new RefreshEvent<>("logining"));
                }
                break;
        }

    }
    /**
     * Receives the platform's profile map. onError and onCancel post a "login" RefreshEvent under
     * the same "refresh" tag, and onStart does nothing.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A null map is reported through this activity's onFailed, which shows the failure
            // toast and closes the screen. The stored authorization is also deleted, so the next
            // attempt authorizes from scratch.
            if(data==null){
                RegisterActivity.this.onFailed("授权失败,请重新授权");
                shareApi.deleteOauth(RegisterActivity.this, platform,null);
                return;
            }
            // WEIXIN is matched with contains("wx") and QQ with equals("qq"). The two mappings
            // differ only in authtype and in whether authpassword comes from "openid" or from
            // "uid". Gender "男" maps to "m" and any other value maps to "f", and the contact
            // fields are sent as empty strings.
            if(platform.getName().contains("wx")){
                ParamInfo info =new ParamInfo();
                info.authtype = "weixin";
                info.authname = data.get("name");
                info.authpassword = data.get("openid");
                info.authunionid = data.get("unionid");
                info.name = data.get("name");
                info.sex = data.get("gender").equals("男")?"m":"f";
                info.qq = "";
                info.telephone = "";
                info.weixin = "";
                info.email = "";
                info.photo = data.get("iconurl");
                thirdPartyLogin(info);
            }
            if(platform.getName().equals("qq")){
                ParamInfo info =new ParamInfo();
                info.authtype = "qq";
                info.authname = data.get("name");
                info.authpassword = data.get("uid");
                info.authunionid = data.get("unionid");
                info.name = data.get("name");
                info.sex = data.get("gender").equals("男")?"m":"f";
                info.qq = "";
                info.telephone = "";
                info.weixin = "";
                info.email = "";
                info.photo = data.get("iconurl");
                thirdPartyLogin(info);
            }
        }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            RxBus.get().post("refresh", new RefreshEvent<>("login"));
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            RxBus.get().post("refresh", new RefreshEvent<>("login"));

        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK, so it can complete the platform
        // authorization started by getPlatformInfo.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onSuccess() {
        Message message = new Message();
        message.what = 0;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onFailed(String error) {
        Message message = new Message();
        message.what = 1;
        message.obj = error;
        messageHandler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    {
                        Intent intent = new Intent(RegisterActivity.this, UserInoComppleteActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 1:
                    String errmsg = (String)msg.obj;
                    Toast.makeText(RegisterActivity.this, "登录失败，请稍候重试:"+errmsg, 0).show();
                    break;
            }
            finish();
        }
    };
}
