/*
 * Reposts one Runnable on a main-thread Handler every 100 ms; each run reports uptime minus
 * startTime to the listener.
 */
package com.my.peiyine.cloud.file;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 播放进度计时：start 之后每 100 毫秒在主线程回调一次已播放的毫秒数，stop 停止
 */
public class PlayProgressTimer {
    private static final long INTERVAL = 100;

    public interface ProgressListener {
        void onProgress(long mills);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressListener listener;
    private long startTime;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            listener.onProgress(SystemClock.uptimeMillis() - startTime);
            handler.postDelayed(this, INTERVAL);
        }
    };

    public PlayProgressTimer(ProgressListener listener) {
        this.listener = listener;
    }

    /** Restarts the ticks; the first comes after the delay (ms). */
    public void start(long delay) {
        // Removing pending ticks first keeps a repeated start from running two chains.
        handler.removeCallbacks(tick);
        // startTime includes the delay so the first tick reports about 0. For example, start(500)
        // at uptime 1000 sets 1500, and the ticks report 0, 100, 200 and so on.
        startTime = SystemClock.uptimeMillis() + delay;
        handler.postDelayed(tick, delay);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
