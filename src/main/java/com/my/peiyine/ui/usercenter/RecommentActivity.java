/*
 * Hosts the invite page in a WebView and exposes JsBridge to page script as shareObj. This lets
 * the page open share, QR code and rules screens and request invite binding, records, account
 * summary and withdrawals. Each request goes to AccountService, whose callbacks wrap the outcome
 * in a Message. The handler field then turns that Message into a javascript: call back into the
 * page or into a toast. The activity registers on RxBus in initView and unregisters in onDestroy;
 * in between, a refresh event with action userinfo reloads the page for the current user.
 */
package com.my.peiyine.ui.usercenter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.AccountService;
import com.my.peiyine.bl.bizinterface.model.InviteInfo;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.dialog.ShareDialog;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.peiyine.dialog.RuleDialog;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.utils.strings.StringUtil;
import com.my.widget.ProgressWheel;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class RecommentActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;
    TextView titleTv;
    String title;
    private ProgressWheel progressWheel;
    private RelativeLayout loadingLayout;


    private class JsBridge {
        @JavascriptInterface
        public void share(String title, String desc, String imgUrl, String link) {
            ShareDialog dialog = new ShareDialog(RecommentActivity.this);
            // setShareInfo takes the link before the image URL, the reverse of the order the page
            // passes them.
            dialog.setShareInfo(title, desc, link, imgUrl);
            dialog.show();
        }

        @JavascriptInterface
        public void qrcode(String data) {
            Intent intent = new Intent(RecommentActivity.this, QrCodeActivity.class);
            intent.putExtra("qrcode", data);
            startActivity(intent);
        }

        @JavascriptInterface
        public void activeRules() {
            RuleDialog dialog = new RuleDialog(RecommentActivity.this);
            dialog.show();
        }

        @JavascriptInterface
        public void inviteCode(String code) {
            requestInviteBinding(code);
        }

        @JavascriptInterface
        public void getAwardRecord(String page) {
            loadAwardRecord(page);
        }

        @JavascriptInterface
        public void getInviteInfo() {
            loadInviteInfo();
        }

        @JavascriptInterface
        public void getInviteRecord() {
            loadInviteRecord();
        }

        @JavascriptInterface
        public void withdraw(String amount, String alipayAccount, String alipayAccountName, String alipayAccountIdcard) {
            submitWithdraw(amount, alipayAccount, alipayAccountName, alipayAccountIdcard);
        }
    }


    /**
     * Success is sent as code 400 with arg1 200, so besides the toast it also posts through
     * EventPoster; a failure only shows the toast.
     */
    private void requestInviteBinding(String code) {
        AccountService service = new AccountService(this);
        service.bindUser(new AccountService.ResultCallback() {
            @Override
            public void onFailed(String message) {
                Message msg = new Message();
                msg.what = 400;
                msg.obj = message;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String value) {
                Message msg = new Message();
                msg.what = 400;
                msg.obj = "绑定邀请人成功!";
                msg.arg1 = 200;
                handler.sendMessage(msg);
            }
        }, code);
    }

    /**
     * The page number from script is passed through unchanged; the raw response comes back as code
     * 300.
     */
    private void loadAwardRecord(String page) {
        AccountService service = new AccountService(this);
        service.getRecords(new AccountService.ResultCallback() {
            @Override
            public void onFailed(String message) {
                Message msg = new Message();
                msg.what = 400;
                msg.obj = message;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String value) {
                Message msg = new Message();
                msg.what = 300;
                msg.obj = value;
                handler.sendMessage(msg);
            }
        }, page);
    }


    /**
     * A failure here is silent: nothing is sent, so the page keeps whatever summary it showed
     * before.
     */
    private void loadInviteInfo() {
        AccountService service = new AccountService(this);
        service.getAccountInfo(new AccountService.ResultCallback() {
            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onSuccess(String value) {
                InviteInfo info = JsonUtils.fromJson(value, InviteInfo.class);
                Message msg = new Message();
                msg.what = 100;
                // The three values are joined with ";" so code 100 can split them again; for
                // example, 3, 10.5 and 2 become "3;10.5;2" and then showData(3,10.5,2).
                msg.obj = info.inviteNum + ";" + info.totalCash + ";" + info.cash;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * AccountService.withdraw takes the account fields first and the amount last, unlike the order
     * script uses.
     */
    private void submitWithdraw(String money, String alipayAccount, String alipayAccountName, String alipayAccountIdcard) {
        AccountService service = new AccountService(this);
        service.withdraw(new AccountService.ResultCallback() {
            @Override
            public void onFailed(String message) {
                Message msg = new Message();
                msg.what = 400;
                msg.obj = message;
                // Both outcomes set arg1 100, so the withdraw box closes and the summary reloads
                // even when the request fails.
                msg.arg1 = 100;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String value) {
                Message msg = new Message();
                msg.what = 400;
                msg.obj = "提现成功!";
                msg.arg1 = 100;
                handler.sendMessage(msg);
            }
        }, alipayAccount, alipayAccountName, alipayAccountIdcard, money);
    }

    /**
     * The raw response is handed to code 200, which passes it to showInviteRecord.
     */
    private void loadInviteRecord() {
        AccountService service = new AccountService(this);
        service.getAccountDetail(new AccountService.ResultCallback() {
            @Override
            public void onFailed(String message) {
                Message msg = new Message();
                msg.what = 400;
                msg.obj = message;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String value) {
                Message msg = new Message();
                msg.what = 200;
                msg.obj = value;
                handler.sendMessage(msg);
            }
        });
    }

    // Passes request results back to the page's JavaScript; 400 shows a message
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 100 carries the invite summary, 200 the invite record, 300 the award record, and 400
            // a text whose arg1 selects a follow-up step.
            switch (msg.what) {
                case 100:
                    String content = (String) msg.obj;
                    String[] inviteInfo = content.split(";");
                    // The values are inserted without quotes, so they must be valid JavaScript
                    // literals such as numbers.
                    webView.loadUrl("javascript:showData(" + inviteInfo[0] + "," + inviteInfo[1] + "," + inviteInfo[2] + ")");

                    break;
                case 200:
                    String res = (String) msg.obj;
                    // The response string is inserted as a raw script expression, so JSON from the
                    // server arrives in the page as an object literal.
                    webView.loadUrl("javascript:showInviteRecord(" + res + ")");
                    break;
                case 300:
                    String awardRes = (String) msg.obj;
                    webView.loadUrl("javascript:showAwardRecord(" + awardRes + ")");
                    break;

                case 400:
                    String msgTxt = (String) msg.obj;
                    ToastUtil.showToast(RecommentActivity.this, msgTxt);
                    // arg1 100 comes from withdrawals and arg1 200 from a successful invite
                    // binding; plain failures leave arg1 at 0 and only toast.
                    if (msg.arg1 == 100) {
                        webView.loadUrl("javascript:closeBox()");
                        loadInviteInfo();
                    }else if(msg.arg1 == 200){
                        EventPoster.with(RecommentActivity.this).post("", null);
                    }

                    break;

            }
            // Returning false lets the Handler go on to its own handleMessage, which this
            // anonymous Handler does not override.
            return false;
        }
    });

    void initView() {
        setContentView(R.layout.activity_help);

        // Paired with the unregister call in onDestroy; onRefresh only receives events while
        // registered.
        RxBus.get().register(this);

        title = "产品推荐官";
        findViewById(R.id.help).setVisibility(View.GONE);

        findViewById(R.id.back).setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        titleTv = findViewById(R.id.title);
        titleTv.setText(title);

        webView = (WebView) findViewById(R.id.webView1);
        // Cache, form data, history and all WebStorage data are wiped before the first load, so
        // the page starts without stored state.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        WebStorage.getInstance().deleteAllData();

        webView.getSettings().setJavaScriptEnabled(true);
        // Every page this WebView loads can reach JsBridge under the name shareObj.
        webView.addJavascriptInterface(new JsBridge(), "shareObj");

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setBarWidth(ScreenUtil.dp2px(1.5f));

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The loading overlay is hidden only when progress reaches 100 and is shown again
                // at any lower value.
                if (100 == progress) {
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // title is set before the first load, so after each page finishes the header shows
                // the document's own title.
                if (StringUtil.isNotEmpty(title)) {
                    titleTv.setText(view.getTitle());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // http links to the invite host load in place, other http links go to an external
                // app, and non-http schemes are dropped; returning true means WebView never
                // navigates on its own.
                if (url.startsWith("http") && "www.app-host.example".equals(uri.getHost())) {
                    view.loadUrl(url);
                } else if (url.startsWith("http")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // no browser available
                    }
                }
                return true;
            }
        });

        // When logged out, cancelling the dialog closes the screen and confirming opens login; the
        // page load below still runs behind the dialog.
        if (!UserSession.getInstance().isLoggedIn()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, "", "您还未登录，请先去登录!", "登录", "取消");
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onConfirm() {
                    CommonUtils.goLogin(RecommentActivity.this);
                }
            });
            confirmDialog.show();
        }

        // The current userId from UserSession is appended as a query parameter next to
        // osid=android.
        webView.loadUrl("http://www.app-host.example/invite/index.html?osid=android&userid=" + UserSession.getInstance().userId);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);

        // Loading empty data replaces the page content once the activity is destroyed.
        webView.loadData("", "text/html; charset=UTF-8", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the WebView and pairs with onResume below.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();

    }


    /**
     * Delivered on the main thread for the refresh tag; only the userinfo action reloads the page,
     * with history cleared and the current userId.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {
            @Tag("refresh")
    })
    public void onRefresh(RefreshEvent event) {
        if (event.action.equals("userinfo")) {
            webView.clearHistory();
            webView.loadUrl("http://www.app-host.example/invite/index.html?osid=android&userid=" + UserSession.getInstance().userId);
        }

    }
}
