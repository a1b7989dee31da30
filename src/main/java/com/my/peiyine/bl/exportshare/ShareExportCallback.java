/*
 * Runs when BaseShareExportVoiceDataManage reports success and posts a ShareUiRunnable onto the UI
 * thread of context. Context must be an Activity, or the cast throws ClassCastException.
 */
package com.my.peiyine.bl.exportshare;

import android.app.Activity;
import android.content.Context;

class ShareExportCallback implements BaseShareExportVoiceDataManage.OnSuccessCallback {
    final ExportShareManager2 manager;
    final Context context;
    final ExportShareManager2.ExportCallback callback;
    final String path;

    ShareExportCallback(ExportShareManager2 manager, Context context, ExportShareManager2.ExportCallback callback, String path) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
        this.path = path;
    }

    /**
     * manager, callback and path are kept only so that ShareUiRunnable can read them when it runs.
     */
    @Override
    public void onSuccess() {
        ((Activity) context).runOnUiThread(new ShareUiRunnable(this));
    }
}
