/*
 * Shows the newcomer coupon offer. Both the close icon and the receive button go through onClick,
 * which dismisses in every case.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.my.peiyine.R;
import com.my.peiyine.ui.usercenter.ChargeActivity;

/**
 * Shown after login to a user without VIP or SVIP: the newcomer coupon, used on the VIP charge page.
 */
public class LoginRewardDialog extends Dialog implements View.OnClickListener {

    Activity activity;

    public LoginRewardDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_reward);
        findViewById(R.id.m_close_iv).setOnClickListener(this);
        findViewById(R.id.m_receive_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m_receive_tv) {
            // Receiving opens the charge page on tab index 0 and adds the boolean extra
            // "isNewcomerCoupon" set to true.
            Intent intent = new Intent(activity, ChargeActivity.class);
            intent.putExtra("index", 0);
            intent.putExtra("isNewcomerCoupon", true);
            activity.startActivity(intent);
        }
        dismiss();
    }
}
