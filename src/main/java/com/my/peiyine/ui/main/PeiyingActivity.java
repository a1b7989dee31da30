/*
 * Offers one button that either opens another app's splash activity or, when that app is absent,
 * opens a web page through a VIEW intent. onCreate checks installation once by package name and
 * stores the result in appInstalled. It also picks the matching open or download image. onClick
 * relies on the stored flag, so installing or removing the app while this screen is open changes
 * neither the image nor the action.
 */
package com.my.peiyine.ui.main;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;

import lib.common.util.AppUtil;

public class PeiyingActivity extends BaseActivity implements View.OnClickListener {

    TextView titleView;
    ImageView clickImageView;
    boolean appInstalled;

    @Override
    public void onClick(View view) {
        // Both the image and the back view use this activity as their listener, so the two are
        // told apart by view id.
        switch (view.getId()) {
            case R.id.m_click_iv:
                // The intent starts as ACTION_MAIN with an explicit component. The fallback branch
                // replaces the action with VIEW and adds a URL, so the system picks a handler for
                // the page.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                if (appInstalled) {
                    ComponentName cn = new ComponentName("com.my.peiying","com.my.peiying.ui.main.SplashActivity");
                    intent.setComponent(cn);
                    startActivity(intent);
                } else {
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.dubbing.example/");
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peiying);

        titleView = findViewById(R.id.title);
        clickImageView = findViewById(R.id.m_click_iv);

        findViewById(R.id.back).setOnClickListener(this);
        clickImageView.setOnClickListener(this);

        titleView.setText("视频配音");

        // Checked once here; the same package name is used by the explicit component in onClick.
        appInstalled = AppUtil.isAppInstalled(this, "com.my.peiying");
        if (appInstalled) {
            clickImageView.setImageResource(R.mipmap.icon_open_peiying);
        } else {
            clickImageView.setImageResource(R.mipmap.icon_download_peiying);
        }

    }
}
