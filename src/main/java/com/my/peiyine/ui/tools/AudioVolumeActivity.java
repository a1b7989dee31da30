/*
 * Volume tool built on AudioToolActivity. The slider gives a percentage of the original volume,
 * shown in paramText. runTool passes it to VolumeTask as a factor, and VolumeTask reports to the
 * base class's onResult.
 */
package com.my.peiyine.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.my.peiyine.bl.ffmpeg.VolumeTask;

/**
 * 音量调整：滑块为原音量的百分比（0~300%）
 */
public class AudioVolumeActivity extends AudioToolActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AudioVolumeActivity.class));
    }

    @Override
    protected String toolTitle() {
        return "音量调整";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seekBar.setMax(300);
        seekBar.setProgress(100);
        seekBar.setVisibility(View.VISIBLE);
        // Starts at 100%, which leaves the volume unchanged; the call fills the label at once.
        onProgressChanged(seekBar, 100, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        paramText.setText("音量：" + progress + "%");
    }

    @Override
    protected void runTool(String output) {
        // Progress is turned into a factor written as text; for example, 150 gives "1.5" and 0
        // gives "0.0".
        new VolumeTask(audioUrl, output, String.valueOf(seekBar.getProgress() / 100f), this);
    }
}
