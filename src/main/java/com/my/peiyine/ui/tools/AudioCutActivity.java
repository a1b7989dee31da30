/*
 * Cuts one span out of the audio chosen through AudioToolActivity. WaveCutView reports the dragged
 * start and end in milliseconds, and this class keeps and displays them. runTool hands them to
 * FfmpgeCMD.cutAudio with this activity as the callback.
 */
package com.my.peiyine.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.my.peiyine.R;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.media.scan.MusicScanner;
import com.my.widget.WaveCutView;

/**
 * 音频剪辑：在截取条上拖出起止位置，导出这一段
 */
public class AudioCutActivity extends AudioToolActivity implements WaveCutView.DragListener {
    private WaveCutView cutView;
    private int startMs;
    private int endMs;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AudioCutActivity.class));
    }

    @Override
    protected String toolTitle() {
        return "音频剪辑";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cutView = findViewById(R.id.m_cut_view);
        cutView.setDragListener(this);
    }

    @Override
    protected void onAudioChanged() {
        // Each newly chosen audio resets the selection to the whole file, 0 to duration. onDrag is
        // then called so the label matches before the user drags.
        startMs = 0;
        endMs = (int) duration;
        cutView.setTotalDur(endMs);
        cutView.setVisibility(View.VISIBLE);
        onDrag(startMs, endMs);
    }

    @Override
    public void onDrag(int startPos, int endPos) {
        startMs = startPos;
        endMs = endPos;
        // Positions are milliseconds, the same unit given to setTotalDur.
        paramText.setText("截取：" + MusicScanner.formatDuration(startPos) + " - " + MusicScanner.formatDuration(endPos));
    }

    @Override
    protected void runTool(String output) {
        // Uses the last values stored by onDrag, cutting from audioUrl into the output path passed
        // in.
        FfmpgeCMD.cutAudio(audioUrl, output, startMs, endMs, this);
    }
}
