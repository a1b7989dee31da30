/*
 * Lets the user pick a rewrite intensity on a SeekBar, starting from the value stored under
 * "strength" in PrefsHelper (3 when unset). The label follows the bar as it moves. "确定" dismisses
 * and passes the chosen level to the listener, and the choice is not written back to preferences
 * here.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.IntCallback;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/**
 * Picks the rewrite intensity 1-5 (shown from the saved "strength", default 3); "确定" answers it.
 */
public class StrengthDialog extends Dialog {
    private final Activity activity;
    private IntCallback listener;

    public StrengthDialog(Activity activity) {
        super(activity, R.style.DialogStyle);
        this.activity = activity;
    }

    public void setListener(IntCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_strength);
        final TextView valueTv = (TextView) findViewById(R.id.m_value_tv);
        final SeekBar seekBar = (SeekBar) findViewById(R.id.m_strength_sb);
        // Read each time the dialog is created, so a value saved elsewhere shows up on the next
        // creation.
        int strength = (int) PrefsHelper.get(activity, "strength", 3);
        // The bar runs 0-4 for intensities 1-5.
        seekBar.setMax(4);
        // Intensity 3 becomes progress 2, the middle of the 0-4 bar.
        seekBar.setProgress(strength - 1);
        valueTv.setText("改写强度：" + strength);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Updates on every change, whether from touch or from setProgress, so the label
                // always matches the bar.
                valueTv.setText("改写强度：" + (progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        findViewById(R.id.m_cancel_tv).setOnClickListener(v -> dismiss());
        findViewById(R.id.m_sure_tv).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                // Progress maps back by adding one, e.g. progress 4 answers intensity 5. The bar's
                // value is read after dismiss, which does not reset it.
                listener.onCode(seekBar.getProgress() + 1);
            }
        });
    }
}
