/*
 * Shows a dialog-styled screen for picking the voice speed with a seek bar. The stored speed sets
 * the bar's starting position, and every move updates the number shown. On OK the value is saved
 * to SettingsStore, a "speed" refresh event is posted on RxBus, result code 1045 is set and the
 * screen closes.
 */
package com.my.peiyine.ui.tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.bl.rxbus.RefreshEvent;

public class SpeedActivity extends BaseActivity implements View.OnClickListener {

    private SeekBar speedBar;
    /**
     * This starting value of 50 lasts only until initView replaces it with the stored speed.
     */
    private int speed = 50;
    TextView speedTv;

    public static void start(Activity context) {
        try {
            Intent intent = new Intent(context, SpeedActivity.class);
            // Request code 1045 matches the result code that onClick sets, so the caller can
            // recognise this screen's return.
            context.startActivityForResult(intent, 1045);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    protected void initView() {
        setContentView(R.layout.activity_speed);
        applyImmersiveDefault();
        speedBar = findViewById(R.id.m_speed_bar);
        speedTv = findViewById(R.id.m_speed_tv);
        findViewById(R.id.ok).setOnClickListener(this);

        // The stored speed is a string that is parsed to the int the seek bar uses: "50" becomes
        // progress 50.
        speed = Integer.parseInt(SettingsStore.getInstance().getVoiceSpeed());
        speedBar.setProgress(speed);
        speedTv.setText("" + speed);
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Every change, by touch or by code, updates speed, so OK saves whatever value the
                // bar shows.
                speed = i;
                speedTv.setText("" + speed);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {// 确认
            SettingsStore.getInstance().setVoiceSpeed(speed);
            RxBus.get().post("refresh", new RefreshEvent<>("speed"));
            setResult(1045);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before initView calls setContentView, so the dialog style applies when
        // the layout is inflated.
        setTheme(R.style.ActivityDialogStyle);
        initView();
    }
}
