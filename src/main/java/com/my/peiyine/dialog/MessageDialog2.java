/*
 * Collects the title, the message and up to two button definitions through setters, then builds
 * the views from them in onCreate. Because onCreate runs once, on the first show, setters called
 * after that do not change what is on screen. The button setters are aliases: each positive
 * variant calls setButton and setNegativeButton calls setNegative, so the last call wins.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.peiyine.R;

/**
 * Message dialog with a title, a message and one or two buttons. A button always closes the
 * dialog; its listener (may be null) runs after that.
 */
public class MessageDialog2 extends Dialog {
    /**
     * Kept to resolve the positive text colour resource in onCreate.
     */
    private final Context context;
    private String title;
    private String message;
    private String positiveText;
    private int positiveBgRes;
    private int positiveTextColor;
    private View.OnClickListener positiveListener;
    private String negativeText;
    private View.OnClickListener negativeListener;

    public MessageDialog2(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message2);
        TextView titleTv = (TextView) findViewById(R.id.m_title_tv);
        TextView messageTv = (TextView) findViewById(R.id.m_message_tv);
        TextView negativeTv = (TextView) findViewById(R.id.m_cancel_tv);
        TextView positiveTv = (TextView) findViewById(R.id.m_sure_tv);
        titleTv.setText(title);
        // Only null hides the title; an empty string keeps an empty title row.
        titleTv.setVisibility(title == null ? View.GONE : View.VISIBLE);
        messageTv.setText(message);
        // A button without text is hidden and gets no click handler. A button with text and a null
        // listener still closes the dialog.
        if (negativeText == null) {
            negativeTv.setVisibility(View.GONE);
        } else {
            negativeTv.setText(negativeText);
            negativeTv.setOnClickListener(v -> onButton(negativeListener, v));
        }
        if (positiveText == null) {
            positiveTv.setVisibility(View.GONE);
        } else {
            positiveTv.setText(positiveText);
            // 0 keeps the layout's own background and colour.
            if (positiveBgRes != 0) {
                positiveTv.setBackgroundResource(positiveBgRes);
            }
            if (positiveTextColor != 0) {
                // positiveTextColor is a colour resource id resolved through
                // ContextCompat.getColor, not a colour value.
                positiveTv.setTextColor(ContextCompat.getColor(context, positiveTextColor));
            }
            positiveTv.setOnClickListener(v -> onButton(positiveListener, v));
        }
    }

    /**
     * Dismisses before notifying, so a listener that shows another dialog runs with this one
     * already closed.
     */
    private void onButton(View.OnClickListener listener, View view) {
        dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }

    /**
     * Overloads Dialog.setTitle(CharSequence); only a String argument is stored here and shown in
     * the layout's title view.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setContent(String content) {
        setMessage(content);
    }

    /**
     * @param bgRes     background drawable of the button, 0 for the default
     * @param textColor colour resource of the button text, 0 for the default
     */
    public void setButton(String text, int bgRes, int textColor, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveBgRes = bgRes;
        this.positiveTextColor = textColor;
        this.positiveListener = listener;
    }

    public void addButton(String text, int bgRes, int textColor, View.OnClickListener listener) {
        setButton(text, bgRes, textColor, listener);
    }

    public void setPositive(String text, int bgRes, int textColor, View.OnClickListener listener) {
        setButton(text, bgRes, textColor, listener);
    }

    public void setPositiveButton(String text, int bgRes, int textColor, View.OnClickListener listener) {
        setButton(text, bgRes, textColor, listener);
    }

    public void setNegative(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setNegative(text, listener);
    }
}
