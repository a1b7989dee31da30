/*
 * Wraps an AppCompat AlertDialog built on whichever activity SessionHolder reports as current, and
 * forwards its two buttons to a ShareDialogListener. It cannot be cancelled by back or an outside
 * tap, so a button or dismiss() must close it.
 */
package com.my.peiyine.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.my.peiyine.SessionHolder;

/**
 * Message with a cancel and a confirm button, shown over the current activity; the buttons go to
 * the listener (the dialog closes on either).
 */
public class ShareProgressDialog {

    private final ShareDialogListener listener;
    private AlertDialog dialog;

    public ShareProgressDialog(ShareDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is shown when no activity is in front.
     */
    public void show(String msg, String cancel, String ok) {
        Activity activity = SessionHolder.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        // Each show builds a new dialog and replaces the field, so isShowing and dismiss only see
        // the latest one.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(cancel, (d, which) -> listener.onCancel())
                .setPositiveButton(ok, (d, which) -> listener.onConfirm())
                .create();
        dialog.show();
    }

    public boolean isShowing() {
        // False before any show, and also when show returned early for lack of an activity.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface ShareDialogListener {
        void onConfirm();

        void onCancel();
    }
}
