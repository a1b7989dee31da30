/*
 * Runs after the previous step succeeds and starts FfmpgeCMD.muxAudioVideo with srcPath, dest and
 * outPath. It hands the result to a MuxResultCallback that keeps this object to read its fields.
 * On failure it reports the message, closes the manager's dialog if it is showing and calls
 * onFinish(false).
 */
package com.my.peiyine.bl.exportshare;

import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;

import java.io.File;

class MuxStepCallback implements StatusCallback {
    final ExportShareManager2 manager;
    final String srcPath;
    final String dest;
    final String outPath;
    final ExportShareManager2.ExportCallback callback;

    MuxStepCallback(ExportShareManager2 manager, String srcPath, String dest, String outPath, ExportShareManager2.ExportCallback callback) {
        this.manager = manager;
        this.srcPath = srcPath;
        this.dest = dest;
        this.outPath = outPath;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        new File(dest);
        // MuxResultCallback reads outPath, manager and callback from this object after the mux
        // ends, so these fields must stay set for the whole mux.
        FfmpgeCMD.muxAudioVideo(srcPath, dest, outPath, new MuxResultCallback(this));
    }

    @Override
    public void onFailed(String errorMessage) {
        ReportUtils.notifySuccess(this, errorMessage);
        if (manager.dialog != null && manager.dialog.isShowing()) {
            manager.dialog.dismiss();
        }
        // The callback is optional; without it, a failure is only reported and the dialog closed.
        if (callback != null) {
            callback.onFinish(false);
        }
    }

    @Override
    public void onFailed(String errorType, String errorMessage) {
        ReportUtils.notifyFailed(this, errorType, errorMessage);
    }
}
