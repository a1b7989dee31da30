/*
 * Tip dialog built entirely in the constructor on MessageDialog2's title, message and two buttons,
 * where only "继续使用" reaches the callback.
 */
package com.my.peiyine.dialog;

import android.content.Context;
import android.content.Intent;

import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.ui.usercenter.ChargeActivity;

/**
 * 免费拍照取字次数用完时的提示：继续使用时回调 1，开通会员打开充值页
 */
public class PhotoTipDialog extends MessageDialog2 {
    private IntCallback callback;

    public PhotoTipDialog(final Context context) {
        super(context);
        setTitle("温馨提示");
        setMessage("您的免费拍照取字次数已用完，开通会员可无限次使用！");
        // Opens ChargeActivity with index 0 and does not tell the callback.
        setNegative("开通会员", v -> {
            Intent intent = new Intent(context, ChargeActivity.class);
            intent.putExtra("index", 0);
            context.startActivity(intent);
        });
        setPositiveButton("继续使用", 0, 0, v -> {
            // The callback is read at tap time, so setCallback may be called after construction.
            if (callback != null) {
                callback.onCode(1);
            }
        });
    }

    public void setCallback(IntCallback callback) {
        this.callback = callback;
    }
}
