/*
 * Base activity that locks the screen to portrait by default, reuses one loading dialog shown and
 * hidden on the UI thread, and routes posted runnables and toasts to shared helpers keyed by this
 * activity. Subclasses that return true from supportsAudioRecording also get a display listener
 * and an audio manager in onCreate. isMicBusy then combines the display flag with the active
 * recording list. onDestroy drops posted runnables and unregisters the display listener, which
 * undoes what onCreate set up.
 */
package com.my.peiyine.base.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManager.DisplayListener;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.dialog.CommonDialog;
import com.my.peiyine.action.Dispatchable;
import com.my.peiyine.action.HandlerHelper;
import com.my.peiyine.support.ToastCapable;
import com.my.peiyine.support.ToastHelper;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements ToastCapable, DisplayListener, Dispatchable, CommonDialog.DialogCallback {

    /**
     * Assigned in onCreate only when supportsAudioRecording() is true; while null, isMicBusy skips
     * the active-recording query.
     */
    private AudioManager audioManager;
    /**
     * Created lazily on the UI thread by the first showLoading or showLoadingSimple call and
     * reused afterwards; dismissLoading does nothing while it is still null.
     */
    protected CommonDialog loadingDialog;
    protected Unbinder unbinder;
    /**
     * Non-null from onCreate (when audio recording is supported) until onDestroy clears it.
     */
    private DisplayManager displayManager;
    /**
     * Cleared whenever any display is added and set again whenever any display is removed, with no
     * count, so adding two displays and removing one leaves it true.
     */
    protected boolean isMicFree = true;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This goes through the overridden setRequestedOrientation below, so on API 26 the lock is
        // logged and not applied.
        if (isPortraitLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (supportsAudioRecording()) {
            displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            // A null handler makes the display callbacks run on the calling thread's looper, here
            // the main thread.
            displayManager.registerDisplayListener(this, null);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops runnables posted through HandlerHelper for this activity so none run after
        // destruction.
        removeCallbacks();
        //外接屏幕的
        if (displayManager != null) {
            displayManager.unregisterDisplayListener(this);
            displayManager = null;
        }
    }

    /**
     * Passes the saved state to the superclass, which restores the view hierarchy state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDisplayAdded(int displayId) {
        isMicFree = false;
    }

    @Override
    public void onDisplayChanged(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        isMicFree = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setRequestedOrientation(int b) {
        // The check uses isPortraitLocked(), not the requested value b, so every orientation
        // request is skipped on API 26 while the lock is on.
        if (VERSION.SDK_INT == VERSION_CODES.O && isPortraitLocked()) {
            DebugLogger.log("avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(b);
        }
    }

    public void dismissLoading() {
        // The null check runs on the calling thread and the dismiss runs on the UI thread, so this
        // may be called from a background thread.
        if (this.loadingDialog != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    protected void setImmersiveStatus(View view, boolean fitWindow) {
        ImmersionBar friendly = ImmersionBar.with(this);
        friendly.titleBar(view);
        // The fitWindow flag selects dark status-bar text and dark navigation icons; init()
        // applies the settings and must come last.
        friendly.statusBarDarkFont(fitWindow);
        friendly.navigationBarDarkIcon(fitWindow);
        friendly.init();
    }

    public void showLoading(final String msg, final CommonDialog.DialogCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first call creates the dialog with the given callback; later calls only swap
                // the callback, and the message is updated on every show.
                if (loadingDialog == null) {
                    loadingDialog = new CommonDialog(BaseActivity.this, callback);
                } else {
                    loadingDialog.setCallback(callback);
                }
                loadingDialog.setMessage(msg);
                loadingDialog.show();
            }
        });
    }

    protected void applyImmersiveTop(View root) {
        applyImmersive(root, true);
    }

    protected void applyImmersive(View root, boolean fitWindows) {
        ImmersionBar friendly = ImmersionBar.with(this);
        friendly.titleBarMarginTop(root);
        friendly.statusBarDarkFont(fitWindows);
        friendly.navigationBarDarkIcon(fitWindows);
        friendly.init();
    }

    protected boolean isPortraitLocked() {
        // Subclasses return false here to allow other orientations and to let the API 26 check
        // pass requests through.
        return true;
    }

    public boolean isMicBusy() {
        // Returns true only on API 24 or later with audio support enabled. For example, after a
        // display is added isMicFree is false, so it returns true without querying recordings.
        // Otherwise any active recording configuration marks the microphone busy.
        if (supportsAudioRecording()) {
            if (VERSION.SDK_INT >= VERSION_CODES.N) {
                //外接屏幕
                if (!isMicFree) {
                    playBeepSound();
                    return true;
                } else if (audioManager != null) {
                    List<AudioRecordingConfiguration> configurations = audioManager.getActiveRecordingConfigurations();
                    //判断麦克风是不是被占用
                    if (configurations != null && configurations.size() > 0) {
                        playBeepSound();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onLoadingDismissed() {

    }

    /**
     * 记录正在录音的提示，5秒内只记录一次
     */
    public void playBeepSound() {
        if (CommonUtils.isThrottled(5000)) {
            return;
        }
        // The logged flags show which check reported the microphone busy: a false isMicFree points
        // to the display check.
        EventTracker.track(this, "playBeepSound", "正在录音::" + "mIsMicFree = " + isMicFree + ";mAudioManger is null = " + (audioManager == null));
    }

    /**
     * 以当前Activity作为回调显示加载框
     *
     * @param msg
     */
    public void showLoadingSimple(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    // Uses this activity as the callback, so onLoadingDismissed receives dismiss
                    // events; unlike showLoading, an existing dialog keeps whatever callback it
                    // already had.
                    loadingDialog = new CommonDialog(BaseActivity.this, BaseActivity.this);
                }
                loadingDialog.setMessage(msg);
                loadingDialog.show();
            }
        });
    }

    protected boolean supportsAudioRecording() {
        // Read once in onCreate, so it must return a fixed value; returning true turns on display
        // listening and the microphone checks.
        return false;
    }

    protected void applyImmersiveDefault() {
        applyImmersive(null, true);
    }

    @Override
    public boolean post(Runnable runnable) {
        // Posting is keyed by this activity, which lets removeCallbacks in onDestroy cancel
        // everything posted here.
        return HandlerHelper.post(this, runnable);
    }

    @Override
    public boolean postAtTime(Runnable runnable, long milli) {
        return HandlerHelper.postAtTime(this, runnable, milli);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delay) {
        return HandlerHelper.postDelayed(this, runnable, delay);
    }

    @Override
    public void removeCallbacks() {
        HandlerHelper.removeCallbacks(this);
    }

    @Override
    public void toast(CharSequence msg) {
        ToastHelper.showToast(this, msg);
    }

    @Override
    public void toast(Object msg, long duration) {
        ToastHelper.showToast(this, msg, duration);
    }
}
