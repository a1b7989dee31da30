/*
 * Screen listing the personal data the app records. Two rows open HistoryActivity with the
 * PersonalInfoStore key of the list to show, and two labels show login counts read from
 * PrefsHelper. The counts are read once in onCreate, so they change only when the activity is
 * created again.
 */
package com.my.peiyine.personal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/**
 * 个人信息收集清单的入口：屏幕尺寸、设备标识两类记录各进 HistoryActivity 查看，
 * 另显示手机号登录和微信登录的次数。
 */
public class PersonalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        applyImmersiveTop(findViewById(R.id.title_layout));
        ((TextView) findViewById(R.id.m_title_tv)).setText("个人信息收集清单");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        // The key goes in the "key" extra and is one of the keys PersonalInfoStore stores its
        // lists under.
        findViewById(R.id.m_screen_ll).setOnClickListener(v -> openHistory(PersonalInfoStore.KEY_PERSONAL_INFO));
        findViewById(R.id.m_device_ll).setOnClickListener(v -> openHistory(PersonalInfoStore.deviceId));
        // Counts default to 0 when never stored, and the cast unboxes the Object that PrefsHelper
        // returns.
        int phoneCount = (int) PrefsHelper.get(this, PersonalInfoStore.PHONE_LOGIN_COUNT_KEY, 0);
        int weixinCount = (int) PrefsHelper.get(this, PersonalInfoStore.WEIXIN_LOGIN_COUNT_KEY, 0);
        ((TextView) findViewById(R.id.m_phone_count_tv)).setText("手机号（用于登录）：收集 " + phoneCount + " 次");
        ((TextView) findViewById(R.id.m_weixin_count_tv)).setText("微信信息（用于登录）：收集 " + weixinCount + " 次");
    }

    private void openHistory(String key) {
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.putExtra("key", key);
        startActivity(intent);
    }
}
