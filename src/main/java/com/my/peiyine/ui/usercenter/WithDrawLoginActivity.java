/*
 * Offers two ways out after privacy consent is withdrawn: restart from the splash screen or leave
 * the app.
 */
package com.my.peiyine.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.ui.main.SplashActivity;

/**
 * 撤回隐私授权之后的页面：重新授权回到启动页（会再次询问隐私政策），或者退出。
 */
public class WithDrawLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_login);
        findViewById(R.id.m_agree_tv).setOnClickListener(v -> {
            Intent intent = new Intent(this, SplashActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so the splash
            // starts alone with nothing to go back to.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });
        // finishAffinity closes this activity and all activities below it in the task.
        findViewById(R.id.m_exit_tv).setOnClickListener(v -> finishAffinity());
    }
}
