/*
 * Shows a fixed information layout filled from the values given to setInfo. setInfo must be called
 * before show, since onCreate reads the values once.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.utils.strings.StringUtil;

/**
 * Information dialog: title, text, a smaller tip and one button. iconType 1 shows the SVIP anchor
 * icon above the title. An empty button text becomes "我知道了"; without a listener the button
 * closes the dialog.
 */
public class InfoDialog extends Dialog {
    private String title;
    private String info;
    private String tip;
    private String buttonText;
    private View.OnClickListener listener;
    private int iconType;

    public InfoDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
    }

    public void setInfo(String title, String info, String tip, String buttonText,
                        View.OnClickListener listener, int iconType) {
        this.title = title;
        this.info = info;
        this.tip = tip;
        this.buttonText = buttonText;
        this.listener = listener;
        this.iconType = iconType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
        // Any iconType other than 1, including the default 0, hides the icon.
        findViewById(R.id.m_icon_iv).setVisibility(iconType == 1 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.m_title_tv)).setText(title);
        ((TextView) findViewById(R.id.m_info_tv)).setText(info);
        TextView tipTv = findViewById(R.id.m_tip_tv);
        tipTv.setText(tip);
        // A null or empty tip removes its view instead of leaving blank space.
        tipTv.setVisibility(StringUtil.isEmpty(tip) ? View.GONE : View.VISIBLE);
        TextView sureTv = findViewById(R.id.m_sure_tv);
        sureTv.setText(StringUtil.isEmpty(buttonText) ? "我知道了" : buttonText);
        // A supplied listener replaces the default close, so it must dismiss the dialog itself if
        // the dialog should go away.
        sureTv.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            } else {
                dismiss();
            }
        });
    }
}
