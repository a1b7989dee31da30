/*
 * Runs a per-phone countdown on Android's CountDownTimer, so a number restarted within 60 seconds
 * of its last recorded start only gets the rest of that minute. Each start method stores the start
 * time in an in-memory map, picks a duration, cancels any running timer and starts a new one whose
 * ticks and finish go to the current listener. Both start methods share one timer and one map, and
 * getRemainingTime reads that map without changing it.
 */
package com.my.peiyine.cloud.file;

import android.os.CountDownTimer;

import com.my.peiyine.MyApplication;
import com.my.utils.strings.StringUtil;

import java.util.HashMap;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

public class CountdownHelper {
    private CountDownTimer timer;
    private CountdownListener listener;
    private long penaltyMillis;
    private final long windowMillis;
    private final long tickInterval;
    /**
     * Start time per phone in epoch milliseconds, held only by this instance; entries are
     * overwritten but never removed.
     */
    private final HashMap<String, Long> lastStartTimes = new HashMap<>();
    private long remainingMillis;

    public interface CountdownListener {
        void onTick(long millisUntilFinished);
        void onFinish();
    }

    public CountdownHelper(long penaltyMillis, long tickInterval) {
        this.penaltyMillis = penaltyMillis;
        // A first start for a number, or one after its minute has passed, runs for this full
        // value, while a resumed start is always measured against 60000 ms.
        this.windowMillis = penaltyMillis;
        this.tickInterval = tickInterval;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void startPhoneCountdown(CountdownListener listener, String phone) {
        this.listener = listener;
        // An empty phone returns after the listener swap but leaves any running timer going.
        if (StringUtil.isEmpty(phone)) return;
        PrefsHelper.recordEvent(MyApplication.getInstance(), "CountdownTimerPhone", phone);
        Long lastStart = lastStartTimes.get(phone);
        long now = System.currentTimeMillis();

        // A start within the last minute continues with the rest of that minute
        if (lastStart == null) {
            lastStartTimes.put(phone, now);
            penaltyMillis = windowMillis;
        } else {
            long elapsed = now - lastStart;
            if (elapsed > 60000L) {
                lastStartTimes.put(phone, now);
                penaltyMillis = windowMillis;
            } else {
                // Example: a last start 20000 ms ago gives a 40000 ms timer, and since the stored
                // start is kept, repeated calls keep counting toward the same minute end.
                penaltyMillis = 60000L - elapsed;
            }
        }

        // Cancelling first keeps an older timer from also firing into the shared listener.
        cancelTimer();
        timer = new CountDownTimer(penaltyMillis, tickInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                // The listener is read at each tick, so setListener or a later start redirects the
                // callbacks of a timer already running.
                if (CountdownHelper.this.listener != null) {
                    CountdownHelper.this.listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (CountdownHelper.this.listener != null) {
                    CountdownHelper.this.listener.onFinish();
                }
            }
        }.start();
    }

    public long getRemainingTime(String phone) {
        Long lastStart = lastStartTimes.get(phone);
        if (lastStart == null) {
            return 0;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - lastStart;
        if (elapsed > 60000L) {
            return 0;
        } else {
            // Example: a start 15000 ms ago returns 45000, and one over 60000 ms ago returns 0.
            long remaining = 60000L - elapsed;
            return remaining > 0 ? remaining : 0;
        }
    }

    /**
     * Same flow as startPhoneCountdown except for the tag passed to PrefsHelper.recordEvent; the
     * shared map means either call counts toward the other's minute.
     */
    public void startCountdown(CountdownListener listener, String phone) {
        this.listener = listener;
        if (StringUtil.isEmpty(phone)) return;
        PrefsHelper.recordEvent(MyApplication.getInstance(), "CountdownTimer", phone);
        Long lastStart = lastStartTimes.get(phone);
        long now = System.currentTimeMillis();

        // A start within the last minute continues with the rest of that minute
        if (lastStart == null) {
            lastStartTimes.put(phone, now);
            penaltyMillis = windowMillis;
        } else {
            long elapsed = now - lastStart;
            if (elapsed > 60000L) {
                lastStartTimes.put(phone, now);
                penaltyMillis = windowMillis;
            } else {
                penaltyMillis = 60000L - elapsed;
            }
        }

        cancelTimer();
        timer = new CountDownTimer(penaltyMillis, tickInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                if (CountdownHelper.this.listener != null) {
                    CountdownHelper.this.listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (CountdownHelper.this.listener != null) {
                    CountdownHelper.this.listener.onFinish();
                }
            }
        }.start();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
