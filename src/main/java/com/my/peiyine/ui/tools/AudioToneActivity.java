/*
 * Pitch-shift tool built on AudioToolActivity. The slider's 0–24 range maps to -12..+12 semitones.
 * runTool turns the chosen step into an ffmpeg filter run through MediaInfoTask, which reports
 * back to the base class's onResult.
 */
package com.my.peiyine.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.my.peiyine.media.ffmpeg.MediaInfoTask;

import java.util.Locale;

/**
 * 音频变声：升高或降低音调（-12~+12 个半音），时长不变
 */
public class AudioToneActivity extends AudioToolActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AudioToneActivity.class));
    }

    @Override
    protected String toolTitle() {
        return "音频变声";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seekBar.setMax(24);
        // 16 minus 12 gives a starting shift of +4 semitones; the explicit call makes sure
        // paramText shows it.
        seekBar.setProgress(16);
        seekBar.setVisibility(View.VISIBLE);
        onProgressChanged(seekBar, 16, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int semitones = progress - 12;
        paramText.setText("音调：" + (semitones > 0 ? "+" : "") + semitones + (semitones > 0 ? "（变尖）" : semitones < 0 ? "（变粗）" : ""));
    }

    @Override
    protected void runTool(String output) {
        // The pitch factor k plays the audio k times faster (higher), then atempo restores the length.
        double k = Math.pow(2, (seekBar.getProgress() - 12) / 12.0);
        // Worked example at progress 24: k = 2, so asetrate = 88200 raises the pitch an octave and
        // doubles the speed. aresample brings the rate back to 44100, and atempo = 0.50000 halves
        // the tempo so the length is unchanged. Across the slider, 1/k stays between 0.5 and 2.
        // Locale.US keeps a dot as the decimal separator in the filter text.
        String filter = String.format(Locale.US, "aresample=44100,asetrate=%.0f,aresample=44100,atempo=%.5f", 44100 * k, 1 / k);
        new MediaInfoTask(audioUrl, "-vn -af " + filter + " -c:a libmp3lame -q:a 2 -y \"" + output + "\"", this);
    }
}
