/*
 * BottomDialogBuilder inflates the layout as soon as it is set, so lookups, click listeners and
 * setText work on the real views before anything is shown. show creates the BottomDialog once,
 * with the DialogStyle theme and the collected options. On every call it then shows the dialog and
 * sizes its window from gravity, fullWidth and heightPercent. dismiss hides the dialog, and the
 * builder keeps it for a later show.
 */
package com.my.peiyine.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.peiyine.R;

/**
 * Dialog built by BottomDialogBuilder: the layout is inflated when it is set, so its views can be
 * looked up and filled before show(); the window is made on the first show().
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Click on a view of the dialog; dialog is null until the builder has shown it.
     */
    public interface ConfirmCallback {
        void onConfirm(BottomDialog dialog, View view);
    }

    /**
     * Calls can be chained in any order, except that view lookups and click listeners need the
     * layout to be set first.
     */
    public static class BottomDialogBuilder<T> {
        private final Context context;
        /**
         * Replaced by each setContentView; views found before that belong to the old layout.
         */
        private View contentView;
        /**
         * Built on the first show. cancelable, the dismiss listener and animStyle are read only
         * then, so changing them afterwards has no effect.
         */
        private BottomDialog dialog;
        // Gravity.BOTTOM unless set: a bottom sheet spanning the screen width.
        private int gravity = Gravity.BOTTOM;
        /**
         * 0 keeps the theme's window animations.
         */
        private int animStyle;
        // Percent of the screen height; 0 keeps the layout's own height.
        private int heightPercent;
        /**
         * Only matters for gravities other than Gravity.BOTTOM, which always gets the full width.
         */
        private boolean fullWidth;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnDismissListener dismissListener;

        public BottomDialogBuilder(Context context) {
            this.context = context;
        }

        public BottomDialogBuilder<T> setContentView(int layoutId) {
            // Inflated against a throwaway parent so the root keeps its own size attributes.
            contentView = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
            return this;
        }

        public BottomDialogBuilder<T> setLayout(int layoutId) {
            return setContentView(layoutId);
        }

        public BottomDialogBuilder<T> layout(int layoutId) {
            return setContentView(layoutId);
        }

        public BottomDialogBuilder<T> setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public BottomDialogBuilder<T> gravity(int gravity) {
            return setGravity(gravity);
        }

        public BottomDialogBuilder<T> setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return this;
        }

        public BottomDialogBuilder<T> setStyle(int animStyle) {
            return setAnimStyle(animStyle);
        }

        public BottomDialogBuilder<T> animStyle(int animStyle) {
            return setAnimStyle(animStyle);
        }

        public BottomDialogBuilder<T> setHeight(int percent) {
            this.heightPercent = percent;
            return this;
        }

        public BottomDialogBuilder<T> setFullWidth(boolean fullWidth) {
            this.fullWidth = fullWidth;
            return this;
        }

        public BottomDialogBuilder<T> setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BottomDialogBuilder<T> setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public BottomDialogBuilder<T> setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public BottomDialogBuilder<T> onDismiss(DialogInterface.OnDismissListener listener) {
            return setOnDismissListener(listener);
        }

        /**
         * Needs the layout set first; an id missing from it is skipped.
         */
        public BottomDialogBuilder<T> setOnClickListener(int id, final ConfirmCallback callback) {
            View view = findViewById(id);
            if (view != null) {
                // The lambda reads the dialog field at click time, so a listener set before show
                // still gets the dialog once it has been shown.
                view.setOnClickListener(v -> callback.onConfirm(dialog, v));
            }
            return this;
        }

        public BottomDialogBuilder<T> setClickListener(int id, ConfirmCallback callback) {
            return setOnClickListener(id, callback);
        }

        public BottomDialogBuilder<T> setViewClickListener(int id, ConfirmCallback callback) {
            return setOnClickListener(id, callback);
        }

        public View findViewById(int id) {
            // Null before a layout is set, or when the id is not in it.
            return contentView == null ? null : contentView.findViewById(id);
        }

        public View findView(int id) {
            return findViewById(id);
        }

        public View getView(int id) {
            return findViewById(id);
        }

        public View getContentView() {
            return contentView;
        }

        /**
         * Needs the layout set first, and the id must name a TextView in it.
         */
        public BottomDialogBuilder<T> setText(int id, String text) {
            ((TextView) findViewById(id)).setText(text);
            return this;
        }

        public BottomDialog show() {
            // Requires setContentView first, since the dialog takes the inflated root and its
            // layout params.
            if (dialog == null) {
                dialog = new BottomDialog(context, R.style.DialogStyle);
                // Passes the root's own layout params, which survive because the layout was
                // inflated against a parent, so the dialog uses the layout's declared size.
                dialog.setContentView(contentView, contentView.getLayoutParams());
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                if (dismissListener != null) {
                    dialog.setOnDismissListener(dismissListener);
                }
                if (animStyle != 0) {
                    // The window exists once the dialog is constructed, so animations can be set
                    // before it is shown.
                    dialog.getWindow().setWindowAnimations(animStyle);
                }
            }
            dialog.show();
            // Gravity and size are set after show on every call, so a later show uses the
            // builder's current values.
            Window window = dialog.getWindow();
            window.setGravity(gravity);
            int width = fullWidth || gravity == Gravity.BOTTOM
                    ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            // Percent of the screen height: a 2000 px screen at 40 gives 800 px; 0 or less leaves
            // the height to the content.
            int height = heightPercent > 0
                    ? context.getResources().getDisplayMetrics().heightPixels * heightPercent / 100
                    : WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout(width, height);
            return dialog;
        }

        public void dismiss() {
            // If the dialog was never shown or is already hidden, nothing happens; the dialog
            // object stays for the next show.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
