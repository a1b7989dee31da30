/*
 * Handles the result of paying to unlock a background music track on TTsSettingsActivity2. A
 * failed payment does nothing. A successful one makes the track free, then handles it by source: a
 * store track's id is added to the user session and an event is posted, and a local track's entry
 * is deleted. Last, downloads are cleared, the coin spend is logged and the track becomes the
 * background music.
 */
package com.my.peiyine.ui.tts;

import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.coinpay.callback.LocalMusicItem;

class TTsSettingsActivity2$10$1 implements LocalMusicItem {
    final TTsSettingsActivity2$10 parent;

    TTsSettingsActivity2$10$1(TTsSettingsActivity2$10 outer) {
        parent = outer;
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess() {
        // The music has been paid for, so it is free from now on
        parent.task.score = 0;
        // Tasks whose taskFrom is neither Store nor Local skip both branches but still get the
        // steps below.
        if (parent.task.taskFrom == DownloadTask.TaskFrom.Store) {
            UserSession.getInstance().addTaskId(parent.task.id);
            EventPoster.getInstance(parent.activity).post("", null);
        } else if (parent.task.taskFrom == DownloadTask.TaskFrom.Local) {
            DownloadManage.getInstance().deleteLocal(parent.task);
        }

        // Downloads are cleared for every source, not only for the Local case.
        DownloadManage.getInstance().clearAll();
        EventTracker.track(parent.activity, "Music_Coin_Consume", parent.task.name);
        SettingsStore.getInstance().setBackgroundMusicName(parent.task.name);
    }
}
