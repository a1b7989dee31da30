/*
 * Shows a spinning loading indicator with an optional message. The text and whether it is visible
 * are read once, in onCreate. The spin animation restarts in onStart each time the dialog is
 * shown, and the show and hide helpers skip calls that would not change visibility. A back press
 * either defers to a registered listener or posts a reset refresh event before closing.
 */
package com.my.peiyine.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.bl.rxbus.RefreshEvent;

/**
 * 功能:加载dialog
 */
public class LoadingDialog extends AlertDialog {
    private ProgressBar mProgressView;
    Context context;
    private TextView mTextView;
    private ImageView mImageView;
    /**
     * This flag is read only in onCreate, so setTextGone must run before the first show to take
     * effect.
     */
    private boolean isShowText = true;

    private String mText="合成中...";

    public LoadingDialog(Context context) {
        super(context, R.style.Loading_Layout);
        this.context = context;
    }

    public LoadingDialog(Context context, String text) {
        super(context, R.style.Loading_Layout);
        this.context = context;
        this.mText = text;
    }

    private void hideDialogDelay() {

    }
    public void hideDialog(){
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_loading);
            mTextView = (TextView) window.findViewById(R.id.txt_info);
            mImageView = (ImageView) window.findViewById(R.id.imageView);
            if (!isShowText) {
                mTextView.setVisibility(View.GONE);
            }
            mTextView.setText(mText);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh animation is loaded on each start, so the icon spins again whenever the dialog
        // is shown again.
        Animation operatingAnim= AnimationUtils.loadAnimation(context, R.anim.load_animation);
        operatingAnim.start();
        mImageView.startAnimation(operatingAnim);
    }

    public void setTextGone() {
        isShowText = false;
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Before the first show, mTextView is still null, so the given text is not applied and
     * onCreate displays mText instead.
     */
    public void showDialogWithText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
        if (!isShowing()) {
            show();
        }
    }

    /**
     * 引发   RxBus，刷新数据
     */
    @Override
    public void onBackPressed() {
        // With a listener, the dialog closes only when canGoBack returns true; without one, a
        // refresh event tagged "refresh" and carrying "reset" is posted before closing.
        if(null!=mBackPressedLister){
            if(mBackPressedLister.canGoBack()){
                super.onBackPressed();
            }
        }else {
            RxBus.get().post("refresh",new RefreshEvent<>("reset"));
            super.onBackPressed();

        }
    }

    BackPressedListener mBackPressedLister;
    public void setBackPressedLister(BackPressedListener backPressedLister){
        mBackPressedLister=backPressedLister;
    }
    public interface BackPressedListener{
        boolean canGoBack();
    }
}
