/*
 * Converts the chosen audio, or a video's sound, into one of six formats. The spinner picks the
 * format, and outputExtension reports that choice as the output file's extension. runTool then
 * runs ffmpeg through MediaInfoTask with the audio as input.
 */
package com.my.peiyine.ui.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.my.peiyine.R;
import com.my.peiyine.media.ffmpeg.MediaInfoTask;

/**
 * 格式转换：把音频（或视频的声音）转成所选格式
 */
public class AudioFormatActivity extends AudioToolActivity {
    /**
     * The order matters because outputExtension indexes this array by spinner position; position 2
     * gives ".m4a".
     */
    private static final String[] FORMATS = {"mp3", "wav", "m4a", "aac", "flac", "ogg"};
    private Spinner formatSpinner;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AudioFormatActivity.class));
    }

    @Override
    protected String toolTitle() {
        return "格式转换";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paramText.setText("目标格式");
        formatSpinner = findViewById(R.id.m_format_sp);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, FORMATS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(adapter);
        formatSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    protected String outputExtension() {
        // The spinner's selection at the moment of the call decides the format.
        return "." + FORMATS[formatSpinner.getSelectedItemPosition()];
    }

    /**
     * -vn drops any video stream so a video yields audio only, and -y overwrites an existing
     * output. The path is quoted so a path with spaces stays one argument.
     */
    @Override
    protected void runTool(String output) {
        // ffmpeg picks the encoder from the output's extension.
        new MediaInfoTask(audioUrl, "-vn -y \"" + output + "\"", this);
    }
}
