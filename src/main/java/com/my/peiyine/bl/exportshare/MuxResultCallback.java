/*
 * Finishes the audio-video mux that MuxStepCallback started, reading the manager, outPath and the
 * export callback through that step.
 */
package com.my.peiyine.bl.exportshare;

import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;

/**
 * 封装音视频
 */
class MuxResultCallback implements StatusCallback {
    final MuxStepCallback step;

    MuxResultCallback(MuxStepCallback step) {
        this.step = step;
    }

    @Override
    public void onSuccess(String result) {
        // Only the file name of outPath is passed, so "/a/b/out.mp4" becomes "out.mp4". The
        // save-location dialog opens before the progress dialog is dismissed.
        step.manager.showSaveLocationDialog(new java.io.File(step.outPath).getName());
        // The isShowing check leaves alone a progress dialog that is not on screen.
        if (step.manager.dialog != null && step.manager.dialog.isShowing()) {
            step.manager.dialog.dismiss();
        }
        if (step.callback != null) {
            step.callback.onFinish(true);
        }
    }

    @Override
    public void onFailed(String errorMessage) {
        ReportUtils.notifySuccess(this, errorMessage);
        if (step.manager.dialog != null && step.manager.dialog.isShowing()) {
            step.manager.dialog.dismiss();
        }
        // A failed mux still ends the export, with onFinish(false) sent once the dialog is closed.
        if (step.callback != null) {
            step.callback.onFinish(false);
        }
    }

    @Override
    public void onFailed(String errorType, String errorMessage) {
        ReportUtils.notifyFailed(this, errorType, errorMessage);
    }
}
