/*
 * Shows a contact-support screen with one action button that picks a channel when clicked. A
 * remote configuration flag chooses between the online customer-service flow and a separate WeChat
 * service screen.
 */
package com.my.peiyine.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.common.config.RemoteConfig;

/**
 * 联系客服 / 加入用户群：开启了在线客服时打开在线客服，否则去微信客服。
 */
public class AddGroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        applyImmersiveTop(findViewById(R.id.title_layout));
        ((TextView) findViewById(R.id.m_title_tv)).setText("联系客服");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.m_contact_tv).setOnClickListener(v -> {
            // The flag is read again on every click, not once at creation, so the channel follows
            // the flag's value at the moment of the tap.
            if (RemoteConfig.getInstance().isCustomerServiceEnabled()) {
                CommonUtils.openCustomerService(0, this);
            } else {
                startActivity(new Intent(this, WeChatServiceActivity.class));
            }
        });
    }
}
