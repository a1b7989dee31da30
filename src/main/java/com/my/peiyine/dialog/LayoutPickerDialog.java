/*
 * Offers three layout choices in a bottom sheet and reports the chosen code through an
 * IntCallback.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.cloud.file.ScreenUtil;

/**
 * 三联封面的样式选择：0 一行三图，1 两行六图，2 三行九图
 */
public class LayoutPickerDialog extends Dialog {
    private final Context mContext;
    private IntCallback callback;

    public LayoutPickerDialog(Context context) {
        super(context, R.style.DialogStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_picker);
        // Widens the sheet to the full screen width with content height and pins it to the bottom
        // of the screen.
        getWindow().setLayout(ScreenUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.m_layout_one_tv).setOnClickListener(v -> choose(0));
        findViewById(R.id.m_layout_two_tv).setOnClickListener(v -> choose(1));
        findViewById(R.id.m_layout_three_tv).setOnClickListener(v -> choose(2));
        findViewById(R.id.m_cancel_tv).setOnClickListener(v -> dismiss());
    }

    /**
     * Choosing does not close the sheet; the callback decides. With no callback set, taps do
     * nothing. The callback may be set at any time, because it is read at tap time.
     */
    private void choose(int layoutType) {
        if (callback != null) {
            callback.onCode(layoutType);
        }
    }

    public void setCallback(IntCallback callback) {
        this.callback = callback;
    }
}
