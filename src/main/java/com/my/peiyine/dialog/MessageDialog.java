/*
 * Shows system AlertDialogs with a single button that just closes them.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.my.peiyine.SessionHolder;

/**
 * One-button message boxes.
 */
public class MessageDialog {

    /**
     * Shows message with an "确定" button. Nothing is shown for a finishing activity.
     */
    public static void show(Context context, String message) {
        // A window cannot be attached to a null or finishing activity, so such calls show nothing
        // instead of failing.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Shows an error from a callback: owner is used when it is a Context, otherwise the activity
     * currently in front.
     */
    public static void showError(Object owner, String message) {
        // When owner is not a Context, the current activity from SessionHolder is used; if that is
        // null, show ignores the call.
        Context context = owner instanceof Context ? (Context) owner : SessionHolder.getInstance().getCurrentActivity();
        show(context, message);
    }
}
