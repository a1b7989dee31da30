/*
 * Shows an expiry notice whose texts and type come from setContent. onCreate applies them once,
 * and onClick handles both the close icon and the renew button, dismissing in either case.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.ui.usercenter.ChargeActivity;

/**
 * Membership expiry notice. Type 0 is VIP, 1 is SVIP; renewing opens the charge page on that tab.
 */
public class MembershipDialog extends Dialog implements View.OnClickListener {

    Activity activity;
    String title;
    String message;
    int type;

    public MembershipDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
        this.activity = activity;
    }

    /**
     * Call before show(); the views read these once, when the dialog is created.
     */
    public void setContent(String title, String message, int type) {
        this.title = title;
        this.message = message;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_membership);
        ((TextView) findViewById(R.id.m_title_tv)).setText(title);
        ((TextView) findViewById(R.id.m_content_tv)).setText(message);
        ((ImageView) findViewById(R.id.m_vip_iv)).setImageResource(type == 1 ? R.mipmap.icon_charge_svip : R.mipmap.icon_charge_vip);
        findViewById(R.id.m_close_iv).setOnClickListener(this);
        findViewById(R.id.m_renew_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m_renew_tv) {
            Intent intent = new Intent(activity, ChargeActivity.class);
            // type goes straight into the "index" extra, so 0 opens the VIP tab and 1 the SVIP
            // tab. The icon uses type 1 for SVIP and any other value for VIP.
            intent.putExtra("index", type);
            activity.startActivity(intent);
        }
        dismiss();
    }
}
