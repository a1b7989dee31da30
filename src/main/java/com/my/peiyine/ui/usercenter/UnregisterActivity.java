/*
 * Lets the user delete their account by showing an explanatory web page, confirming,
 * re-authenticating with the stored credentials and then wiping local data. Tapping confirm
 * disables the button and opens CommonUtils.showConfirmDialog; code 1 calls unregisterAccount,
 * which runs ThirdPartyLoginApi.login with the UserSession auth fields. Its callbacks post message
 * 1 (success) or 2 (failure) to the main-thread handler. On message 1, onUnregisterSuccess logs
 * out through EventPoster and, only once that succeeds, revokes WeChat and QQ authorisation,
 * clears cookies, deletes app storage, clears the session, broadcasts a refresh and finishes.
 */
package com.my.peiyine.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.mingyang.common.SessionManager;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.ThirdPartyLoginApi;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.widget.ProgressWheel;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UnregisterActivity extends BaseActivity implements View.OnClickListener
{

    WebView webView;
    TextView titleView;
    private RelativeLayout loadingLayout;

    /**
     * Created on the main thread during construction, so login callbacks can safely show toasts
     * and dialogs through it; returning false lets Handler's default handling run after this
     * callback.
     */
    private Handler handler = new android.os.Handler(new android.os.Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    Toast.makeText(UnregisterActivity.this, "注销成功！", Toast.LENGTH_LONG).show();
                    onUnregisterSuccess();
                    break;
                case 2:
                    // Makes confirm clickable again so the user can retry; the dialog shows a
                    // fixed notice rather than the failure text carried in msg.obj.
                    findViewById(R.id.confirm).setClickable(true);
                    AgreementDialog2.show(UnregisterActivity.this, "认证出错，请退出后重新登录，然后再试一次， 或者您也可以联系客服进行删除！");
                    break;

            }
            return false;
        }
    });

    /**
     * Any exception thrown while launching is printed here instead of reaching the caller.
     */
    public static void start(Activity act)
    {
        try
        {
            act.startActivity(new Intent(act, UnregisterActivity.class));
        }
        catch (Exception ie)
        {
            ie.printStackTrace();
        }
    }

    private ProgressWheel progressWheel;

    void initView()
    {
        // initView sets the content view itself, so every findViewById in this class depends on
        // onCreate calling it first.
        setContentView(R.layout.activity_unregister);
        applyImmersiveTop(findViewById(R.id.head));
        findViewById(R.id.next).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_help);
        findViewById(R.id.help).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

        // The title is set a second time here, so this text replaces the string resource set
        // above.
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("注销账号");
        webView = (WebView) findViewById(R.id.webView1);
        // Cache, form data, history and all WebStorage data are cleared before loading, so the
        // page starts with no state from earlier visits; deleteAllData applies to every WebView in
        // the app.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        WebStorage.getInstance().deleteAllData();
        webView.getSettings().setJavaScriptEnabled(true);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setBarWidth(ScreenUtil.dp2px(1.5f));
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Progress 100 hides the overlay; any lower value shows it, and visibility is only
                // changed when it differs.
                if (100 == newProgress)
                {
                    loadingLayout.setVisibility(View.GONE);
                }
                else if (loadingLayout.getVisibility() != View.VISIBLE) loadingLayout.setVisibility(View.VISIBLE);
            }
        });


        WebViewClient wvc=new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true for every URL keeps the WebView from navigating on its own: URLs
                // starting with "http", which includes https, are loaded in this view and all
                // others are ignored.
                if (url.startsWith("http")) view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
            }
        };
        webView.setWebViewClient(wvc);
        webView.loadUrl("http://www.voiceapp.example/app/default/unregister/voiceapp_unregister.html");
    }



    @Override
    public void onClick(View p1)
    {
        switch (p1.getId())
        {
            case R.id.back:
                // Back steps through the page history first and closes the screen only when there
                // is nothing left to go back to.
                if (webView.canGoBack())
                {
                    webView.goBack();
                }
                else
                {
                    finish();
                }
                break;
            case R.id.confirm:
                // Disabled while the dialog is open to block repeat taps; the dialog callback
                // re-enables it for every answer, and code 1 is the only one that proceeds.
                findViewById(R.id.confirm).setClickable(false);
                CommonUtils.showConfirmDialog(UnregisterActivity.this,
                        "是否要注销您的账号", "取消", "注销", new IntCallback()
                        {
                            @Override
                            public void onCode(int code)
                            {
                                if(code == 1)
                                {
                                    unregisterAccount();
                                }
                                findViewById(R.id.confirm).setClickable(true);
                            }
                        });

                break;
        }
    }

    private void unregisterAccount()
    {
        // The success of this login with the stored session credentials is what the handler treats
        // as a completed unregistration.
        ThirdPartyLoginApi loginApi = new ThirdPartyLoginApi(this);
        loginApi.login(new ThirdPartyLoginApi.ThirdPartyLoginCallback()
        {
            @Override
            public void onFailed(String message)
            {
                // obtainMessage takes a pooled message already targeted at handler, and
                // sendToTarget delivers it there.
                Message msg = handler.obtainMessage(2);
                msg.obj = message;
                msg.sendToTarget();
            }

            @Override
            public void onSuccess(String body)
            {
                handler.sendEmptyMessage(1);
            }
        }, UserSession.getInstance().authType, UserSession.getInstance().authName, UserSession.getInstance().authPassword, UserSession.getInstance().authUnionid);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        webView.loadData("", "text/html; charset=UTF-8", null);

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing and resuming the WebView with the activity stops and restarts its page
        // processing, including JavaScript timers.
        webView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        webView.onResume();

    }
    /**
     * Runs on the main thread from the handler; local cleanup happens only in the logout success
     * callback, and no other outcome is handled here.
     */
    public void onUnregisterSuccess()
    {
        EventPoster.getInstance(this).logout(new EventPoster.LogoutCallback()
        {
            @Override
            public void onSuccess()
            {
                // Authorisation is revoked for WeChat and QQ with no listener, so the result of
                // each call is not observed.
                UMShareAPI.get(UnregisterActivity.this).deleteOauth(UnregisterActivity.this, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(UnregisterActivity.this).deleteOauth(UnregisterActivity.this, SHARE_MEDIA.QQ, null);

                // Cookie clearing is wrapped in try/catch so that an exception here does not stop
                // the file and session cleanup that follows.
                try
                {
                    SessionManager.getInstance().getCookieManager().removeCookie("");
                    SessionManager.getInstance().getCookieManager().clearCookie("");

                }
                catch (Exception ce)
                {
                    ce.printStackTrace();
                }

                // Deletes the app's storage root and then its cache, databases and shared_prefs
                // folders; the in-memory UserSession is cleared afterwards so it matches the wiped
                // storage.
                FileUtil.deleteDir(StoragePaths.rootPath());

                FileUtil.deleteDir("/data/data/com.my.peiyine/cache");
                FileUtil.deleteDir("/data/data/com.my.peiyine/databases");
                FileUtil.deleteDir("/data/data/com.my.peiyine/shared_prefs");
                UserSession.getInstance().clear();
                // Subscribers to the "refresh" tag receive a RefreshEvent carrying "userinfo" and
                // can reload user details before this screen closes.
                RxBus.get().post("refresh", new RefreshEvent<String>("userinfo"));
                finish();
            }
        });
    }

}
