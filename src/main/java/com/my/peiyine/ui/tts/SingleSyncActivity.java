/*
 * Edits one sentence. onCreate reads the extras into path, start, end and index, and onClick
 * handles the buttons. 试听 asks for the storage permission; handleGranted, reached through
 * PermissionCallbackAdapter, starts a MediaPlayer at start, and stopAtEnd stops it at end. While
 * the player exists, the start and end buttons copy its position, and onPause or a second tap
 * releases it. 确定 validates the input and returns the values.
 */
package com.my.peiyine.ui.tts;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hjq.permissions.XXPermissions;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;

import java.util.List;
import java.util.Locale;

/**
 * Edits one sentence of a work: its text and the times it starts and ends in the audio. 试听 plays
 * the sentence's part of the audio; tapping 开始/结束 while it plays sets that time to the playback
 * position. 确定 returns text, start and end (seconds) with the sentence's index.
 * <p>
 * Extras: "title", "text", "path" (audio file), "start", "end" (float seconds), "index" (int).
 */
public class SingleSyncActivity extends BaseActivity {
    /**
     * start() launches this screen with this request code; callers match it in onActivityResult.
     */
    public static final int REQUEST_CODE = 1010;

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_start_tv)
    TextView mStartTv;
    @BindView(R.id.m_end_tv)
    TextView mEndTv;
    @BindView(R.id.m_size_tv)
    TextView mSizeTv;
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_play_tv)
    TextView mPlayTv;

    private String path;
    /**
     * Sentence times in seconds; an end of 0 means no end has been set.
     */
    private float start;
    private float end;
    private int index;
    /**
     * Non-null only while previewing; the play and time buttons test whether it is set.
     */
    private MediaPlayer player;

    private final Runnable stopAtEnd = new Runnable() {
        @Override
        public void run() {
            // Polling ends by itself once stopPlay has cleared player.
            if (player == null) {
                return;
            }
            // Stops when the sentence's end is reached; otherwise checks again shortly.
            if (end > start && player.getCurrentPosition() >= end * 1000) {
                stopPlay();
            } else {
                postDelayed(this, 50);
            }
        }
    };

    /**
     * All values travel as extras, and the result comes back under REQUEST_CODE.
     */
    public static void start(Activity activity, String title, String text, String path, float start, float end, int index) {
        Intent intent = new Intent(activity, SingleSyncActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("path", path);
        intent.putExtra("start", start);
        intent.putExtra("end", end);
        intent.putExtra("index", index);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_sync);
        unbinder = ButterKnife.bind(this);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        mTitleTv.setText(title == null ? "单句编辑" : title);
        path = intent.getStringExtra("path");
        start = intent.getFloatExtra("start", 0);
        end = intent.getFloatExtra("end", 0);
        index = intent.getIntExtra("index", 0);
        // The listener is added before the setText below, so the initial text is already counted.
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int st, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int st, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSizeTv.setText(s.length() + "字");
            }
        });
        String text = intent.getStringExtra("text");
        mInputEt.setText(text == null ? "" : text);
        showTimes();
    }

    private void showTimes() {
        mStartTv.setText("开始 " + formatTime(start));
        mEndTv.setText("结束 " + formatTime(end));
    }

    private static String formatTime(float seconds) {
        // Rounded to milliseconds and shown as minutes:seconds.hundredths. For example, 75.456 s
        // gives 75456 ms and "01:15.45"; the last digit is cut, not rounded.
        int ms = Math.round(seconds * 1000);
        return String.format(Locale.US, "%02d:%02d.%02d", ms / 60000, ms / 1000 % 60, ms % 1000 / 10);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_play_tv:
                if (player != null) {
                    stopPlay();
                } else {
                    // Reading the audio needs the storage permission; playback starts on the grant.
                    XXPermissions.with(this)
                            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                            .request(new PermissionCallbackAdapter(this));
                }
                break;
            case R.id.m_start_tv:
            case R.id.m_end_tv:
                // Times can only be taken from a running preview.
                if (player == null) {
                    toast("请先试听，在句子开始或结束时点击");
                    return;
                }
                // Position in seconds; for example, 4250 ms gives 4.25.
                float position = player.getCurrentPosition() / 1000f;
                if (view.getId() == R.id.m_start_tv) {
                    start = position;
                } else {
                    end = position;
                }
                showTimes();
                break;
            case R.id.m_sure_tv:
                String text = mInputEt.getText().toString().trim();
                if (text.isEmpty()) {
                    toast("请输入文字");
                    return;
                }
                // An end of 0 passes, because no end is set; otherwise end must be after start, so
                // start 2.0 with end 1.5 is refused.
                if (end > 0 && end <= start) {
                    toast("结束时间需晚于开始时间");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("text", text);
                data.putExtra("start", start);
                data.putExtra("end", end);
                data.putExtra("index", index);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * Permission answer of the 试听 request (through PermissionCallbackAdapter).
     */
    public void handleGranted(List<String> permissions, boolean all) {
        // If any permission was refused, nothing plays and no message is shown.
        if (!all) {
            return;
        }
        if (path == null) {
            toast("没有可试听的音频");
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> stopPlay());
            // prepare is synchronous, so seekTo and start act on a ready player.
            player.prepare();
            // Playback begins at the sentence start; for example, 1.5 s seeks to 1500 ms.
            player.seekTo((int) (start * 1000));
            player.start();
            mPlayTv.setText("停止");
            // The end check begins right away and then repeats every 50 ms.
            post(stopAtEnd);
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a half-built player, so player is null again and the next tap retries.
            stopPlay();
            toast("音频播放失败");
        }
    }

    private void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (mPlayTv != null) {
            mPlayTv.setText("试听");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always releases the player, so the button reads 试听 again on return.
        stopPlay();
    }
}
