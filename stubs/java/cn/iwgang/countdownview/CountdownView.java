// Stand-in for CountdownView (cn.iwgang.countdownview), which no registry serves: a TextView that
// counts down to zero as "dd:HH:mm:ss" (the fields the DynamicConfig shows) and then calls its listener.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Unlike the library's CountdownView, which extends View and draws its own digits, suffixes and
 * backgrounds, this stub is a TextView that only sets ':'-separated text.
 */
public class CountdownView extends TextView {

    private DynamicConfig config = new DynamicConfig.Builder().build();
    private OnCountdownEndListener onCountdownEndListener;
    private CountDownTimer timer;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void dynamicShow(DynamicConfig dynamicConfig) {
        if (dynamicConfig != null) {
            config = dynamicConfig;
        }
    }

    public void start(long millis) {
        if (timer != null) {
            timer.cancel();
        }
        show(Math.max(0, millis));
        if (millis <= 0) {
            return;
        }
        timer = new CountDownTimer(millis, config.showMillisecond ? 10 : 1000) {
            @Override
            public void onTick(long left) {
                show(left);
            }

            @Override
            public void onFinish() {
                show(0);
                if (onCountdownEndListener != null) {
                    onCountdownEndListener.onEnd(CountdownView.this);
                }
            }
        };
        timer.start();
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        onCountdownEndListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void show(long millis) {
        long days = millis / 86400000L;
        long hours = millis / 3600000L % 24;
        long minutes = millis / 60000L % 60;
        long seconds = millis / 1000L % 60;
        StringBuilder text = new StringBuilder();
        if (config.showDay) {
            text.append(days).append(':');
        } else {
            hours += days * 24;
        }
        if (config.showHour) {
            text.append(String.format(Locale.US, "%02d:", hours));
        }
        if (config.showMinute) {
            text.append(String.format(Locale.US, "%02d:", minutes));
        }
        if (config.showSecond) {
            text.append(String.format(Locale.US, "%02d:", seconds));
        }
        if (config.showMillisecond) {
            text.append(String.format(Locale.US, "%02d:", millis % 1000 / 10));
        }
        if (text.length() > 0) {
            text.setLength(text.length() - 1);
        }
        setText(text);
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }
}
