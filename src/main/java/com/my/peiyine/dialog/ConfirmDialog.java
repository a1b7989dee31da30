/*
 * Asks the user to confirm or cancel, using a custom layout. The constructor fixes all four texts,
 * and onCreate binds them and the two button handlers once. The listener can be attached before or
 * after showing, because each handler reads the listener field at click time. Either button
 * dismisses first and then notifies, so the listener may open another dialog at once.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.utils.strings.StringUtil;

/**
 * Title, message and two buttons; the confirm button calls onConfirm, the cancel button onCancel,
 * and either closes the dialog. An empty title is hidden.
 */
public class ConfirmDialog extends Dialog {
    private final String title;
    private final String message;
    private final String confirmText;
    private final String cancelText;
    /**
     * Null means the buttons only close the dialog; the three setters below all write this same
     * field.
     */
    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context, String title, String message, String confirmText, String cancelText) {
        super(context, R.style.DialogStyle);
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public void setConfirmListener(ConfirmDialogListener listener) {
        setListener(listener);
    }

    public void setCallback(ConfirmDialogListener listener) {
        setListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        TextView titleTv = findViewById(R.id.m_title_tv);
        // A null or empty title removes the title view from the layout rather than leaving a blank
        // row.
        if (StringUtil.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        ((TextView) findViewById(R.id.m_content_tv)).setText(message);
        TextView cancelTv = findViewById(R.id.m_cancel_tv);
        cancelTv.setText(cancelText);
        cancelTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        TextView confirmTv = findViewById(R.id.m_confirm_tv);
        confirmTv.setText(confirmText);
        confirmTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }
}
