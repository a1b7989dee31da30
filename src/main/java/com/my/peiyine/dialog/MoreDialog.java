/*
 * Shows a bottom action sheet and turns the tapped row into an action string. The caller sets the
 * position, mode and listener before each show. onCreate places the window and wires every row to
 * onClick once. onStart reapplies the mode on every show, and onClick reports the action with the
 * stored position.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.my.peiyine.R;

/**
 * Bottom action sheet of a record: "revise", "edit", "share", "add" (to a works collection) and
 * "del", reported with the position set by setPosition. Mode "older" (a record never uploaded)
 * has no "add"; mode "work" offers every action.
 */
public class MoreDialog extends Dialog implements View.OnClickListener {
    private int position;
    /**
     * Any mode other than "older" shows the add row.
     */
    private String mode = "work";
    private OnActionListener listener;

    public MoreDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full width, content height, at the bottom, using the bottom animation style for
            // enter and exit.
            window.setWindowAnimations(R.style.BottomAnimStyle);
        }
        findViewById(R.id.m_revise_tv).setOnClickListener(this);
        findViewById(R.id.m_edit_tv).setOnClickListener(this);
        findViewById(R.id.m_share_tv).setOnClickListener(this);
        findViewById(R.id.m_add_tv).setOnClickListener(this);
        findViewById(R.id.m_del_tv).setOnClickListener(this);
        findViewById(R.id.m_cancel_tv).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog is reused for every row, so the mode is applied on each show.
        findViewById(R.id.m_add_tv).setVisibility("older".equals(mode) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every tap closes the sheet first, including cancel, which then returns without
        // notifying.
        dismiss();
        String action;
        int id = v.getId();
        if (id == R.id.m_revise_tv) {
            action = "revise";
        } else if (id == R.id.m_edit_tv) {
            action = "edit";
        } else if (id == R.id.m_share_tv) {
            action = "share";
        } else if (id == R.id.m_add_tv) {
            action = "add";
        } else if (id == R.id.m_del_tv) {
            action = "del";
        } else {
            return;
        }
        if (listener != null) {
            // position is whatever setPosition last stored; it is 0 if setPosition was never
            // called.
            listener.onAction(action, position);
        }
    }

    public interface OnActionListener {
        void onAction(String action, int position);
    }
}
