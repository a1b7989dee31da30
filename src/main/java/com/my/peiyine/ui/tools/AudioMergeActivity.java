/*
 * Joins several audio files end to end. onAudioChanged restarts the list with the main audio,
 * onSecondAudio appends each extra file, and showFiles redraws the numbered list and the count.
 * runTool refuses fewer than two files. Otherwise it passes the list to FfmpgeCMD.combine and maps
 * its success and failure to onResult.
 */
package com.my.peiyine.ui.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;

import java.util.ArrayList;

/**
 * 音频拼接：第一段之后可继续添加多段音频，按添加顺序首尾相接导出成一个 MP3
 */
public class AudioMergeActivity extends AudioToolActivity {
    /**
     * files holds the paths in play order and names the matching labels. Both always change
     * together, so index i in one matches index i in the other.
     */
    private final ArrayList<String> files = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();

    @Override
    protected String toolTitle() {
        return "音频拼接";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.m_add_second_tv)).setText("继续添加音频");
    }

    @Override
    protected void onAudioChanged() {
        files.clear();
        names.clear();
        files.add(audioUrl);
        // The first label is the text currently shown in tv_title.
        names.add(((TextView) findViewById(R.id.tv_title)).getText().toString());
        showFiles();
    }

    @Override
    protected void onSecondAudio(String path, String name) {
        files.add(path);
        names.add(name);
        showFiles();
    }

    private void showFiles() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sb.append(i + 1).append(". ").append(names.get(i)).append('\n');
        }
        secondText.setText(sb.toString().trim());
        secondText.setVisibility(View.VISIBLE);
        findViewById(R.id.m_add_second_tv).setVisibility(View.VISIBLE);
        paramText.setText(files.size() < 2 ? "请至少添加两段音频" : "共" + files.size() + "段音频");
    }

    @Override
    protected void runTool(String output) {
        if (files.size() < 2) {
            // dismissLoading is called here because on this path combine, and so onResult, never
            // runs.
            dismissLoading();
            showToast("请至少添加两段音频！");
            return;
        }
        FfmpgeCMD.combine(files, output, new StatusCallback() {
            @Override
            public void onSuccess(String code) {
                // onResult gets 0 for success and 1 for failure; the second argument is 0 in both
                // cases.
                onResult(0, 0);
            }

            @Override
            public void onFailed(String code) {
                onResult(1, 0);
            }
        });
    }
}
