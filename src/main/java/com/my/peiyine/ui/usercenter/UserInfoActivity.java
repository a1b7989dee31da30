/*
 * Shows the current session's profile and lets the user copy their ID or start phone binding.
 * Click handlers are set once in onCreate, while every displayed value is read from UserSession in
 * onResume. Both handlers read the session at the moment of the tap, not when the screen opened.
 */
package com.my.peiyine.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.ClipboardHelper;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.utils.strings.StringUtil;
import com.my.widget.CircleImageView;

/**
 * 个人信息：头像、昵称、用户 ID（可复制）、绑定的手机号和微信；未绑定手机时点手机号一行去绑定。
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        applyImmersiveTop(findViewById(R.id.title_layout));
        ((TextView) findViewById(R.id.m_title_tv)).setText("个人信息");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        // Copies the session's user ID as it is when tapped.
        findViewById(R.id.m_copy_tv).setOnClickListener(v -> {
            ClipboardHelper.copyToClipboard(this, UserSession.getInstance().userId);
            toast("复制成功");
        });
        findViewById(R.id.m_phone_tv).setOnClickListener(v -> {
            // Only an unbound phone opens the binding screen. With a number bound, the tap does
            // nothing.
            if (StringUtil.isEmpty(UserSession.getInstance().telephone)) {
                startActivity(new Intent(this, BindMobileActivity.class));
            }
        });
    }

    /** 每次回到页面都按当前会话重画，绑定手机回来后即可看到 */
    @Override
    protected void onResume() {
        super.onResume();
        UserSession session = UserSession.getInstance();
        ((TextView) findViewById(R.id.m_name_tv)).setText("昵称：" + session.getDisplayName());
        ((TextView) findViewById(R.id.m_id_tv)).setText(String.format(getString(R.string.user_id), session.userId));
        ((TextView) findViewById(R.id.m_phone_tv)).setText("手机号：" + (StringUtil.isEmpty(session.telephone) ? "未绑定，点击绑定" : session.telephone));
        ((TextView) findViewById(R.id.m_weixin_tv)).setText("微信：" + (StringUtil.isEmpty(session.weixin) ? "未绑定" : session.weixin));
        CircleImageView avatarIv = findViewById(R.id.m_avatar_iv);
        ImageLoader imageLoader = ImageLoader.with(this);
        // The default avatar fills both placeholder arguments of the loader before the session
        // photo is loaded into the view.
        imageLoader.placeholder(R.drawable.avatar_default, R.drawable.avatar_default);
        imageLoader.load(session.photo);
        imageLoader.into(avatarIv);
    }
}
