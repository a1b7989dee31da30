/*
 * Edits a single text and offers two ways to submit it. The field is created in onCreate, so
 * setInitText before show only stores the text; after creation it also writes the text straight
 * into the field. The buttons read the field's current text at click time and hand it to the
 * callback.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.MessageCallback;

/**
 * Edits one text. "试听" sends the text through onMessage (save and play), "确定" through onWarning
 * (save only); the caller closes the dialog once it accepts the text. "取消" just closes it.
 */
public class EditTextDialog extends Dialog {
    private String initText;
    private MessageCallback callback;
    private EditText inputEt;

    public EditTextDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    public void setInitText(String text) {
        this.initText = text;
        if (inputEt != null) {
            inputEt.setText(text);
        }
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_text);
        inputEt = findViewById(R.id.m_input_et);
        if (initText != null) {
            inputEt.setText(initText);
            // Puts the cursor after the initial text, so typing continues it.
            inputEt.setSelection(initText.length());
        }
        findViewById(R.id.m_cancel_tv).setOnClickListener(v -> dismiss());
        findViewById(R.id.m_play_tv).setOnClickListener(v -> {
            if (callback != null) {
                callback.onMessage(inputEt.getText().toString());
            }
        });
        findViewById(R.id.m_sure_tv).setOnClickListener(v -> {
            if (callback != null) {
                callback.onWarning(inputEt.getText().toString());
            }
        });
    }
}
