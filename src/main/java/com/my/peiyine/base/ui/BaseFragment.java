package com.my.peiyine.base.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.u8034u9c55_2;
import com.my.peiyine.BaseRepository.ToastCapable;
import com.my.peiyine.BaseRepository.ToastHelper;
import com.my.peiyine.dialog.CommonDialog;

/**
 * Fragment base that passes loading and dialog requests to the hosting BaseActivity and sends
 * toasts through ToastHelper.
 */
public class BaseFragment extends Fragment implements ToastCapable {

    public void showAlert(String tip) {
        // When the fragment is detached or hosted by another activity type, getActivity() is not a
        // BaseActivity and nothing is shown.
        FragmentActivity mActivity = getActivity();
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity)mActivity).showLoadingSimple(tip);
        }
    }

    /**
     * Differs from setupImmersionBarLight only in which method receives the bar view. The
     * dark-font flag goes to two setters.
     */
    protected void setupImmersionBar(View bar, boolean isDarkFont) {
        u8034u9c55_2 immersionBar = u8034u9c55_2.鴬汘敠摇酙饕篅垔寏髱挷(this);
        immersionBar.糬啌侬骡掜拶澊吕峚婋(bar);
        immersionBar.撂杔酱嫰蘃鋋恁郄尠圲酞(isDarkFont);
        immersionBar.貋捪堖蚜鱏蒊(isDarkFont);
        immersionBar.岍裏貪曹敹琵晛棼欆镀镔旍(true);
        immersionBar.炉誇悮犍鹔韸崲甈棑(16);
        immersionBar.弼虗漷();
    }

    protected void setupImmersionBarLight(View bar, boolean isDarkFont) {
        u8034u9c55_2 immersionBar = u8034u9c55_2.鴬汘敠摇酙饕篅垔寏髱挷(this);
        immersionBar.袺瀨(bar);
        immersionBar.撂杔酱嫰蘃鋋恁郄尠圲酞(isDarkFont);
        immersionBar.貋捪堖蚜鱏蒊(isDarkFont);
        immersionBar.岍裏貪曹敹琵晛棼欆镀镔旍(true);
        immersionBar.炉誇悮犍鹔韸崲甈棑(16);
        immersionBar.弼虗漷();
    }

    /**
     * Shorthand for setupImmersionBarLight with isDarkFont set to true.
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

    public void showDialog(String content, CommonDialog.DialogCallback mCallback) {
        // Outside a BaseActivity no dialog appears and mCallback is never invoked.
        FragmentActivity mActivity = getActivity();
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity)mActivity).showLoading(content, mCallback);
        }
    }

    @Override
    public void toast(CharSequence message) {
        ToastHelper.toast(this, message);
    }

    @Override
    public void toast(Object message, long delay) {
        ToastHelper.toast(this, message, delay);
    }
}
