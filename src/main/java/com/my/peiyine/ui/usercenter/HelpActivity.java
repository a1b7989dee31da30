/*
 * Shows one web page in an embedded WebView. The static entry points all build the same intent
 * through start, storing the title and URL as extras that onCreate reads back. A back press from
 * the system or from the header's back view first steps back through the WebView history, and
 * leaves the screen only when there is no history left. The WebView is paused and resumed together
 * with the activity.
 */
package com.my.peiyine.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;

/**
 * Web page screen: the "title" extra heads it and the "key_url" extra is loaded in its WebView.
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

    WebView webView;
    View loadingLayout;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("key_url", url);
        context.startActivity(intent);
    }

    /**
     * Delegates unchanged to start, as do openUrl and openHelpPage below.
     */
    public static void openWebPage(Context context, String title, String url) {
        start(context, title, url);
    }

    public static void openUrl(Context context, String title, String url) {
        start(context, title, url);
    }

    public static void openHelpPage(Context context, String title, String url) {
        start(context, title, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The help control in this layout is hidden on this screen.
        findViewById(R.id.help).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        loadingLayout = findViewById(R.id.loading_layout);

        webView = (WebView) findViewById(R.id.webView1);
        // JavaScript and DOM storage are turned on so that pages relying on scripts and web
        // storage can work here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading overlay stays visible until progress reaches 100, and appears again
                // whenever a new load reports less.
                loadingLayout.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        // Links stay inside this screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs starting with "http", which also covers https, are loaded. Returning
                // true for every URL means other schemes are neither loaded nor passed to another
                // app.
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("key_url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // The header button goes through onBackPressed so it gets the same history-first
            // behaviour as the system back key.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed along with the activity, so it does not keep running
        // its page work while the screen is hidden.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
