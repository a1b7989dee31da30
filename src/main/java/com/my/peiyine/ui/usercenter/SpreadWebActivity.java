/*
 * Web page screen that loads the URL passed as the "key_url" extra, with an optional "title"
 * extra, after clearing the WebView's cache, form data, history and all web storage. A loading
 * overlay follows page progress. Links starting with "http" open in the same view and all other
 * links are ignored. Back steps through page history before closing, and the WebView is paused,
 * resumed and blanked along with the activity.
 */
package com.my.peiyine.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.cloud.file.ScreenUtil;
import com.my.utils.strings.StringUtil;
import com.my.widget.ProgressWheel;

public class SpreadWebActivity extends BaseActivity implements View.OnClickListener
{

	private RelativeLayout loadingLayout;
	WebView webView;
	TextView titleView;
	private ProgressWheel progressWheel;

	@Override
	public void onClick(View v) {
		// Back moves through the WebView's history first and finishes only when there is no
		// earlier page.
		if (v.getId() == R.id.back) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}

	void initView() {
		setContentView(R.layout.activity_spread);
		findViewById(R.id.next).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText(R.string.title_help);
		findViewById(R.id.help).setVisibility(View.GONE);
		findViewById(R.id.back).setOnClickListener(this);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		titleView = (TextView) findViewById(R.id.title);

		Intent intent = getIntent();
		// The URL is read as a serializable extra and cast to String. The title replaces the
		// default help title only when it is not empty.
		String url = (String) intent.getSerializableExtra("key_url");
		String title = intent.getStringExtra("title");
		if (StringUtil.isNotEmpty(title)) {
			titleView.setText(title);
		}

		webView = (WebView) findViewById(R.id.webView1);
		// Clearing happens before loadUrl, so the page always starts without previous cache, form
		// data, history or stored web data.
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();

		WebStorage.getInstance().deleteAllData();
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach ShareJsBridge through the global name "shareObj".
		webView.addJavascriptInterface(new ShareJsBridge(), "shareObj");

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);

		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		progressWheel.setBarWidth(ScreenUtil.dp2px(1.5f));

		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The overlay is hidden only at 100; for any other progress value it is shown
				// again if currently hidden.
				if (100 == newProgress) {
					loadingLayout.setVisibility(View.GONE);
				} else if (loadingLayout.getVisibility() != View.VISIBLE) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView's own handling, so http and https links are
				// reloaded in this view and every other scheme is ignored.
				if (url.startsWith("http")) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
		webView.loadUrl(url);
	}

	// Exposed to page scripts as "shareObj"
	private class ShareJsBridge {
		@JavascriptInterface
		public void alert(String str, String str1, String str2) {
		}

		@JavascriptInterface
		public void jointQQ(String qqGroupKey, String title, String content) {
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
		// Loads empty HTML content so the current page stops showing when the screen is destroyed.
		webView.loadData("", "text/html; charset=UTF-8", null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing and resuming the WebView with the activity keeps the page inactive while the
		// screen is in the background.
		webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

}
