/*
 * Loading dialog whose caption can be set before or after it is built, and whose spinner animation
 * restarts each time it is shown.
 */
package com.my.peiyine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;

/**
 * Loading dialog with a caption; the callback hears of every dismissal (back press included).
 */
public class CommonDialog extends Dialog {

    private TextView messageView;
    private ImageView imageView;
    private String message;
    private DialogCallback callback;
    Context context;

    public CommonDialog(Context context, DialogCallback callback) {
        super(context, R.style.Loading_Layout);
        this.context = context;
        this.callback = callback;
        // The listener reads the field at dismissal time, so a callback set later through
        // setCallback is the one notified.
        setOnDismissListener(dialog -> {
            if (this.callback != null) {
                this.callback.onLoadingDismissed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Outside taps do not close it, but back still does, and that also reaches the callback.
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.txt_info);
        imageView = (ImageView) findViewById(R.id.imageView);
        // Applies any caption stored by setMessage before the first show.
        messageView.setText(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loaded in onStart rather than onCreate, so the rotation starts again on every show, not
        // only the first.
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.load_animation);
        imageView.startAnimation(operatingAnim);
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Kept for the first show; once the views exist the caption changes at once.
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public interface DialogCallback {
        void onLoadingDismissed();
    }
}
