/*
 * Shows a progress bar driven by a self-reposting runnable on a main-thread Handler.
 * startFakeProgress clamps the start, cancels any running chain and starts a new one. The tick
 * advances progress until 99, and hideDialog cancels the chain before dismissing.
 */
package com.my.peiyine.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.peiyine.R;

/**
 * 功能:带进度的加载dialog。进度是估算的(假进度),每次前进一点,停在 99%,直到 hideDialog。
 */
public class LoadingDialog2 extends AlertDialog {
    private ProgressBar mProgressBar;
    private TextView mProgressTv;
    private int progress;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Progress never passes 99: below 60 it grows by 3 (at most from 59 to 62), otherwise
            // by 1 from at most 98. From 0 it reaches 60 after 20 ticks of 200 ms (about 4 s). It
            // then needs 39 ticks of 600 ms (about 23 s) to reach 99, where the chain stops.
            if (progress < 99) {
                // Fast at first, slower near the end.
                progress += progress < 60 ? 3 : 1;
                updateProgress();
                handler.postDelayed(this, progress < 60 ? 200 : 600);
            }
        }
    };

    public LoadingDialog2(Context context) {
        super(context, R.style.Loading_Layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_loading2);
            mProgressBar = (ProgressBar) window.findViewById(R.id.m_progress_pb);
            mProgressTv = (TextView) window.findViewById(R.id.m_progress_tv);
        }
        // The views exist only from here on; progress set earlier is stored but first drawn at
        // this point.
        updateProgress();
    }

    /**
     * Starts the estimated progress again from the given percentage.
     */
    public void startFakeProgress(int start) {
        // Removing first keeps exactly one chain running, so repeated calls do not speed the
        // progress up. Example: a start of 150 is clamped to 99, and the tick then does nothing.
        handler.removeCallbacks(tick);
        progress = Math.max(0, Math.min(start, 99));
        updateProgress();
        handler.postDelayed(tick, 200);
    }

    private void updateProgress() {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
            mProgressTv.setText("生成中..." + progress + "%");
        }
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void hideDialog() {
        handler.removeCallbacks(tick);
        if (isShowing()) {
            dismiss();
        }
    }
}
