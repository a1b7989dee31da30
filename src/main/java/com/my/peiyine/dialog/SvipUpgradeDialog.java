/*
 * Shows a dialog that explains an upgrade to the higher membership tier. Each time onCreate runs,
 * it fills its text views from values in the settings store. The dialog closes only through the
 * close icon.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.cloud.file.SettingsStore;

public class SvipUpgradeDialog extends Dialog implements View.OnClickListener {
    TextView vipDaysText;
    TextView validityText;
    TextView svipDaysText;
    TextView upMonthText;
    TextView methodText;
    View closeView;

    public SvipUpgradeDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m_close_iv) {
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_up_svip);
        vipDaysText = findViewById(R.id.m_vip_days_tv);
        validityText = findViewById(R.id.m_viptime_tv);
        svipDaysText = findViewById(R.id.m_svip_days_tv);
        upMonthText = findViewById(R.id.m_up_month_tv);
        methodText = findViewById(R.id.m_method_tv);

        closeView = findViewById(R.id.m_close_iv);
        closeView.setOnClickListener(this);
        // These values are shown as stored. vipDays and svipDays must also be integer strings,
        // because the formula line below parses them.
        String vipDays = SettingsStore.getInstance().getVipDays();
        String validityTimeStr = SettingsStore.getInstance().getVipEndTime();
        String svipDays = SettingsStore.getInstance().getSVipDays();
        String upMonth = SettingsStore.getInstance().getUpSVipMonth();
        vipDaysText.setText(vipDays);
        validityText.setText("有效期：" + validityTimeStr);
        svipDaysText.setText(svipDays);
        // The stored month value is shown as is and is not compared with the computed result
        // below.
        upMonthText.setText(upMonth);
        // Integer division truncates the result: vipDays 100 and svipDays 10 give (100+5-10)/31 =
        // 95/31 = 3, shown as "(100+5-10)/31=3个月".
        methodText.setText("(" + vipDays + "+5-" + svipDays + ")/31=" + (Integer.parseInt(vipDays) + 5 - Integer.parseInt(svipDays)) / 31 + "个月");
    }
}
