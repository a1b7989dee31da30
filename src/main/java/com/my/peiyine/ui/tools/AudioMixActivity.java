/*
 * Mixes a chosen voice track with a background track through AudioMixTask. The base audio is the
 * voice, and onSecondAudio stores the background path. The seek bar runs 0 to 100, preset to 30,
 * and runTool turns its value into a fraction for the background level.
 */
package com.my.peiyine.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.media.ffmpeg.AudioMixTask;
import com.my.utils.strings.StringUtil;

import java.util.Locale;

/**
 * 混合音频：给人声配上背景音，背景音循环到人声的长度，滑块为背景音音量（0~100%）
 */
public class AudioMixActivity extends AudioToolActivity {
    private String backgroundPath;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AudioMixActivity.class));
    }

    @Override
    protected String toolTitle() {
        return "混合音频";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.add_media)).setText("添加人声音频");
        ((TextView) findViewById(R.id.m_add_second_tv)).setText("添加背景音");
        seekBar.setMax(100);
        seekBar.setProgress(30);
        // Called directly so the label shows 30% before the user moves the bar.
        onProgressChanged(seekBar, 30, false);
    }

    @Override
    protected void onAudioChanged() {
        // The background button and the volume bar appear only once a voice audio is chosen.
        findViewById(R.id.m_add_second_tv).setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSecondAudio(String path, String name) {
        // A later pick replaces the earlier background; only one is kept.
        backgroundPath = path;
        secondText.setText("背景音：" + name);
        secondText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        paramText.setText("背景音音量：" + progress + "%");
    }

    @Override
    protected void runTool(String output) {
        if (StringUtil.isEmpty(backgroundPath)) {
            // Loading is dismissed here because AudioMixTask never starts without a background.
            dismissLoading();
            showToast("请添加背景音！");
            return;
        }
        // duration is in milliseconds, so 12345 gives duration=12.345. Locale.US keeps a dot as
        // the decimal separator so the text never gets a comma on devices whose locale uses one.
        String length = String.format(Locale.US, "duration=%.3f", duration / 1000.0);
        // Progress 30 becomes "0.30" and 100 becomes "1.00".
        String volume = String.format(Locale.US, "%.2f", seekBar.getProgress() / 100.0);
        new AudioMixTask(backgroundPath, audioUrl, length, volume, "1.0", output, this);
    }
}
