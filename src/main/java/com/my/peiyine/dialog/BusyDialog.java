/*
 * Preset message dialog for member-only features. Cancel just closes it, and the second button
 * opens the charge screen on its first tab (index 0) using the context given.
 */
package com.my.peiyine.dialog;

import android.content.Context;
import android.content.Intent;

import com.my.peiyine.ui.usercenter.ChargeActivity;

/**
 * 会员专享功能的提示弹窗：非会员点到会员功能时弹出，可去开通会员
 */
public class BusyDialog extends MessageDialog2 {

    public BusyDialog(final Context context) {
        super(context);
        setTitle("温馨提示");
        setMessage("该功能为会员专享功能，开通会员后即可使用！");
        setNegative("取消", null);
        setPositiveButton("开通会员", 0, 0, v -> {
            Intent intent = new Intent(context, ChargeActivity.class);
            intent.putExtra("index", 0);
            context.startActivity(intent);
        });
    }
}
