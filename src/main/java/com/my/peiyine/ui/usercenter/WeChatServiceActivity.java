/*
 * Shows the user ID with a copy button and opens a customer-service chat in WeChat through the
 * WeChat open SDK. The ID is read once in onCreate and reused for both the label and the copy.
 */
package com.my.peiyine.ui.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.ClipboardHelper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信客服：显示并可复制用户 ID，一键打开微信里的客服会话。
 */
public class WeChatServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_service);
        applyImmersiveTop(findViewById(R.id.title_layout));
        ((TextView) findViewById(R.id.m_title_tv)).setText("微信客服");
        final String userId = UserSession.getInstance().userId;
        ((TextView) findViewById(R.id.m_user_id_tv)).setText("用户ID：" + userId);
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.m_copy_tv).setOnClickListener(v -> {
            ClipboardHelper.copyToClipboard(this, userId);
            toast("复制成功");
        });
        findViewById(R.id.m_open_tv).setOnClickListener(v -> openServiceChat());
    }

    private void openServiceChat() {
        // A new API object is created on each tap, and the chat is requested only when WeChat is
        // installed.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            toast("您还没有安装微信");
            return;
        }
        // The request carries the corp ID and the service URL that WeChat uses to pick the chat,
        // and sendReq hands it to the WeChat app.
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = "YOUR_WECHAT_CORP_ID";
        req.url = "YOUR_WECHAT_SERVICE_URL";
        api.sendReq(req);
    }
}
