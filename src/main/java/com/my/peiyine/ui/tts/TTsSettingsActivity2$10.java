/*
 * Acts on the user's choice in an agreement dialog about a paid music task on
 * TTsSettingsActivity2. Choice 0 opens a payment dialog priced at the task's score, and its result
 * goes to TTsSettingsActivity2$10$1. Choice 1 sets needRefresh to false, switches to play mode 2
 * and opens music selection. Any other position does nothing.
 */
package com.my.peiyine.ui.tts;

import android.content.Intent;

import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.PayDialog;
import com.my.peiyine.ui.bgmusic.SelectMusicActivity;

class TTsSettingsActivity2$10 implements AgreementDialog2.AgreementCallback {
    final TTsSettingsActivity2 activity;
    final DownloadTask task;

    TTsSettingsActivity2$10(TTsSettingsActivity2 activity, DownloadTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onSelected(int position) {
        if (position == 0) {
            // Pay to unlock the chosen music
            PayDialog.with(this.activity).show(null, this.task.score, "解锁音乐", PayDialog.TYPE_MUSIC, new TTsSettingsActivity2$10$1(this));
        } else if (position == 1) {
            // Pick another background music instead
            this.activity.needRefresh = false;
            this.activity.setPlayMode(2);
            Intent intent = new Intent(this.activity, SelectMusicActivity.class);
            // Request code 1000 marks this launch, so the chosen music comes back through the
            // activity's onActivityResult with that code.
            this.activity.startActivityForResult(intent, 1000);
        }

    }
}
