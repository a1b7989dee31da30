/*
 * Forwards loading and dialog requests to the host activity and sets status and navigation bar
 * styling through ImmersionBar. The three forwarding methods each fetch the host with
 * getActivity() and act only when it is a BaseActivity. In any other case, including a detached
 * fragment whose host is null, the call silently does nothing. Toasts go through ToastHelper with
 * the fragment itself as the ToastCapable source, so the helper receives the fragment rather than
 * its activity.
 */
package com.my.peiyine.base.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.my.peiyine.support.ToastCapable;
import com.my.peiyine.support.ToastHelper;
import com.my.peiyine.dialog.CommonDialog;

public class BaseFragment extends Fragment implements ToastCapable {

    /**
     * Routes the tip to the host's simple loading indicator, not to a dialog.
     */
    public void showAlert(String tip) {
        FragmentActivity mActivity = getActivity();
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity)mActivity).showLoadingSimple(tip);
        }
    }

    /**
     * Fits the bar with titleBar, where setupImmersionBarLight uses titleBarMarginTop; otherwise
     * the two are identical. One flag sets both the status-bar font and the navigation icons.
     * init() runs last so every earlier setting is applied.
     */
    protected void setupImmersionBar(View bar, boolean isDarkFont) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(bar);
        immersionBar.statusBarDarkFont(isDarkFont);
        immersionBar.navigationBarDarkIcon(isDarkFont);
        immersionBar.keyboardEnable(true);
        immersionBar.keyboardMode(16);
        immersionBar.init();
    }

    protected void setupImmersionBarLight(View bar, boolean isDarkFont) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBarMarginTop(bar);
        immersionBar.statusBarDarkFont(isDarkFont);
        immersionBar.navigationBarDarkIcon(isDarkFont);
        immersionBar.keyboardEnable(true);
        immersionBar.keyboardMode(16);
        immersionBar.init();
    }

    /**
     * Uses dark status-bar font and dark navigation icons with the margin-top fit.
     */
    protected void setupImmersionBarDefault(View bar) {
        setupImmersionBarLight(bar, true);
    }

    public void dismissLoading() {
        FragmentActivity mActivity = getActivity();
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity)mActivity).dismissLoading();
        }
    }

    /**
     * Hands the content and callback to the host's showLoading, so the dialog and its callback are
     * owned by the activity.
     */
    public void showDialog(String content, CommonDialog.DialogCallback mCallback) {
        FragmentActivity mActivity = getActivity();
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity)mActivity).showLoading(content, mCallback);
        }
    }

    @Override
    public void toast(CharSequence message) {
        ToastHelper.showToast(this, message);
    }

    @Override
    public void toast(Object message, long delay) {
        ToastHelper.showToast(this, message, delay);
    }
}
