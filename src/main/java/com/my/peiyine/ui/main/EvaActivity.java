/*
 * Shows a rate-us screen with three actions: back, opening this app's page in an app store through
 * a market URI, and opening FeedBackActivity. When no store app is installed it shows a toast
 * instead of crashing.
 */
package com.my.peiyine.ui.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.ui.usercenter.FeedBackActivity;

/**
 * 给个好评：去应用市场评价本应用，或者去意见反馈吐槽。
 */
public class EvaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eva);
        applyImmersiveTop(findViewById(R.id.title_layout));
        ((TextView) findViewById(R.id.m_title_tv)).setText("给个好评");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.m_eva_tv).setOnClickListener(v -> openMarket());
        findViewById(R.id.m_feedback_tv).setOnClickListener(v ->
                startActivity(new Intent(this, FeedBackActivity.class)));
    }

    private void openMarket() {
        // getPackageName() keys the store page to whatever package this app is installed as.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws ActivityNotFoundException when no installed app handles the market
        // scheme, so the catch turns that into a toast.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toast("未找到应用市场");
        }
    }
}
