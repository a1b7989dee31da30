/*
 * Runs the startup gate: the splash screen syncs the native clock with the server, asks for
 * agreement consent when needed, initializes services and then opens HomeActivity. onCreate calls
 * syncTimeAndVersion. It compares the stored "version" with the current version code and either
 * calls init or shows PrivacyDialog. Consent results come back through onRefresh. init leads to
 * checkPermissions, which waits for the remote config, warms up data and posts message 1 to the
 * handler after 500 ms. That message runs enterMain. The handler is the shared dispatch point: 1
 * enters main, 2 opens an agreement page and 2000 shows the statement dialog.
 */
package com.my.peiyine.ui.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.liulishuo.filedownloader.FileDownloader;
import com.mingyang.jni.curl.JniCurl;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.peiyine.AppConfig;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.bl.tts.RealAnchorManager;
import com.my.peiyine.bl.tts.SamplesManager;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.DeviceIdHolder;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.dialog.PrivacyDialog;
import com.my.peiyine.ui.usercenter.HelpActivity;
import com.my.utils.strings.StringUtil;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONObject;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import tech.oom.idealrecorder.IdealRecorder;

public class SplashActivity extends BaseActivity {

    private TextView appNameView;
    ImageView splashImage;
    /**
     * Read from the "justShowAd" intent extra; when true, onCreate skips the brought-to-front exit
     * and enterMain finishes without starting HomeActivity.
     */
    public boolean justShowAd = false;
    /**
     * Keeps HomeActivity from being started twice if enterMain runs more than once.
     */
    boolean navigated = false;
    /**
     * Created in the activity's constructor, so it uses the main looper; returning false still
     * lets the Handler's own empty handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    enterMain();
                    break;
                case 2: //展现协议网页
                    // arg1 and obj come from UrlClickableSpan: 1 selects the user terms title, and
                    // any other value selects the privacy policy title.
                    if (msg.arg1 == 1)
                        HelpActivity.start(SplashActivity.this, "用户服务条款", (String) msg.obj);
                    else
                        HelpActivity.start(SplashActivity.this, getString(R.string.app_name) + "隐私政策", (String) msg.obj);
                    break;
                case 2000: //展现协议对话框
                    showStatementDialog();
                    break;
            }
            return false;
        }
    });

    private void init() {
        // Marks consent as given; onRefresh sets it back to false when the agreement is refused.
        PrefsHelper.put(this, "agree_permission", true);
        MyApplication.getInstance().initServices();

        // The downloader is only set up when the storage permission is already granted;
        // checkPermissions then recomputes the same flag with its own check.
        if (XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            DeviceIdHolder.storagePermissionGranted = true;
            FileDownloader.setup(MyApplication.getInstance());
        }

        checkPermissions();
    }

    private void showUpdateDialog() {
        // Shown when the stored version does not match; because it cannot be dismissed by tapping
        // outside, startup waits for the user's choice.
        Dialog dialog = new PrivacyDialog(this);
        //点击外面空白处不消失
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void refreshData() {
        SamplesManager.instance().onRefresh("text");
        SamplesManager.instance().onRefresh("video");
        // Called only to create the singleton before HomeActivity opens.
        AnchorManager.instance();
        RealAnchorManager.instance().loadData();
    }

    /**
     * Does not open the page itself; onClick posts message 2, carrying the URL and link type, so
     * the handler starts HelpActivity.
     */
    private class UrlClickableSpan extends ClickableSpan {

        private String url;
        int linkType;

        public UrlClickableSpan(SplashActivity activity, int type, String url) {
            this.url = url;
            linkType = type;
        }

        @Override
        public void onClick(View view) {
            //控件被点击时，跳转到具体页面
            Message message = handler.obtainMessage(2);
            message.obj = url;
            message.arg1 = linkType;
            message.sendToTarget();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE);    //设置协议文本的颜色
            ds.setUnderlineText(false); //取消协议文本的下划线
        }
    }

    private void showStatementDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        // The content view is set after show(), once the dialog window exists; the findViewById
        // calls below depend on this layout.
        dialog.show();
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_statement);
        String text = "感谢您使用" + getString(R.string.app_name) + "软件，在使用我们的软件前请您仔细阅读《隐私政策》及《用户协议》、为保证您可以正常使用本软件所有功能，请同意我们的协议。";

        TextView content = dialog.findViewById(R.id.content);
        SpannableString spanText = new SpannableString(text);
        // endPos is startPos + 6 because each bracketed title is six characters. For example, a
        // match at index 40 spans 40 to 46, and the next search starts at 46, so every occurrence
        // gets its own span.
        int startPos = text.indexOf("《用户协议》");
        while (startPos != -1) {
            int endPos = startPos + 6;
            spanText.setSpan(new UrlClickableSpan(this, 1,
                            "http://www.sample-app.example/newapp/default/#/?app=示例应用&c=示例企业&type=py&abb=示例"),
                    startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startPos = text.indexOf("《用户协议》", endPos);
        }

        startPos = text.indexOf("《隐私政策》");
        while (startPos != -1) {
            int endPos = startPos + 6;
            spanText.setSpan(new UrlClickableSpan(this, 2,
                            "http://www.sample-app.example/newapp/default/#/pages/privacy/py/privacy?app=示例应用&c=示例企业&type=py&abb=示例&appid=YOUR_APP_ID"),
                    startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startPos = text.indexOf("《隐私政策》", endPos);
        }
        content.setText(spanText);
        //为了让spanText内容可点击
        content.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing the current version code records consent for this version, so the next
                // launch goes straight to init.
                PrefsHelper.put(SplashActivity.this, "version", currentVersionCode());
                SplashActivity.this.init();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.disagreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.exit(0);
                dialog.dismiss();
            }
        });
    }

    private void enterMain() {
        MyApplication.getInstance().initUmeng();
        // Clears any queued entry message so enterMain cannot run again after finish().
        handler.removeMessages(1);
        handler.removeCallbacksAndMessages(null);
        // Logged-in users use the session device id, and others use the locally derived one; an
        // empty result falls back to "1" so initAppinfo always gets a value.
        String dId = UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().deviceId : CommonUtils.getDeviceId(this);
        if (StringUtil.isEmpty(dId))
            dId = "1";
        new CryptographicUtils().initAppinfo(dId, AppConfig.getInstance().appId
                , AppConfig.getInstance().appKey, UserSession.getInstance().userId, this);
        // Runs only when not in ad-only mode and not yet navigated; finish() below runs in every
        // case.
        if (!justShowAd && !navigated) {
            navigated = true;
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }

    private int currentVersionCode() {
        return CommonUtils.getVersionCode();
    }

    /**
     * 校对当前手机时间和网络时间，并检查当前版本是否已同意协议
     */
    private void syncTimeAndVersion() {
        ApiClient.request(this, "1114", "", new StatusCallback() {
            @Override
            public void onSuccess(String obj) {
                // The server timestamp arrives as a string of seconds; if parsing fails, the
                // device clock divided by 1000 gives seconds too.
                long timestamp;
                try {
                    JSONObject jb = new JSONObject(obj);
                    timestamp = Long.parseLong(jb.getString("timestamp"));
                } catch (Exception e) {
                    e.printStackTrace();
                    timestamp = System.currentTimeMillis() / 1000;
                }
                JniCurl.setTime(timestamp);
                // The default of 0 means a first launch never matches unless the version code
                // itself is 0, so the update dialog is shown.
                int newVersion = (int) PrefsHelper.get(SplashActivity.this, "version", 0);
                if (newVersion == currentVersionCode())
                    SplashActivity.this.init();
                else
                    showUpdateDialog();
            }

            @Override
            public void onFailed(String error) {
                // Same path as a successful response but with the device time, so startup
                // continues when the request fails.
                JniCurl.setTime(System.currentTimeMillis() / 1000);
                int newVersion = (int) PrefsHelper.get(SplashActivity.this, "version", 0);
                if (newVersion == CommonUtils.getVersionCode())
                    SplashActivity.this.init();
                else
                    showUpdateDialog();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // This overload only reports the error; it neither calls init nor shows the
                // dialog, so startup does not continue from here.
                ReportUtils.notifyFailed(this, errorCode, errorMessage);
            }
        });
    }

    private void checkPermissions() {
        // Persists the result as "permissionsOk" and overwrites the flag that init may have set.
        if (CommonUtils.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            DeviceIdHolder.storagePermissionGranted = true;
            PrefsHelper.put(SplashActivity.this, "permissionsOk", true);
        } else {
            DeviceIdHolder.storagePermissionGranted = false;
            PrefsHelper.put(SplashActivity.this, "permissionsOk", false);
        }
        IdealRecorder.getInstance().init(MyApplication.getInstance());

        // Navigation waits for the config callback; if finish() is never called, message 1 is
        // never sent and the splash stays up.
        RemoteConfig.getInstance().loadConfig(new RemoteConfig.OnFinishListener() {
            @Override
            public void finish() {
                refreshData();

                handler.sendEmptyMessageDelayed(1, 500);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Balanced by unregister in onDestroy, which also runs after the early finish() below.
        RxBus.get().register(this);
        justShowAd = getIntent().getBooleanExtra("justShowAd", false);
        //如果以桌面图标再次进入应用
        if (!justShowAd && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setTheme(R.style.SplashTheme);
        setContentView(R.layout.activity_splash);
        applyImmersiveDefault();
        splashImage = findViewById(R.id.m_pic_iv);
        appNameView = findViewById(R.id.m_name_tv);
        appNameView.setText("@" + getString(R.string.app_name));
        splashImage.setAdjustViewBounds(true);
        splashImage.setImageResource(R.mipmap.splash);
        syncTimeAndVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // Drops a pending message 1 so enterMain cannot run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键和home键不作任何响应
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            // Consuming these keys keeps the user on the splash until startup finishes or the
            // process exits.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //RxBus接收刷新消息
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("refresh")
            }
    )
    public void onRefresh(RefreshEvent event) {
        // Does the same as the statement dialog's agree button: it stores the version and
        // continues with init.
        if (event.action.equals("agree_xieyi")) {
            PrefsHelper.put(this, "version", currentVersionCode());
            init();
            return;
        }

        if (event.action.equals("refuse_xieyi")) {
            // 用户不同意服务协议及隐私政策时，把结果传递给SDK
            UMConfigure.submitPolicyGrantResult(this, false);
            PrefsHelper.put(this, "agree_permission", false);
            handler.sendEmptyMessage(2000);
        }
    }
}
