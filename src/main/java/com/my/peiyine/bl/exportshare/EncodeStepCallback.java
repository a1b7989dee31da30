/*
 * Handles the result of one encoding step in the MP4 export chain. On success it passes the
 * manager's temporary MP4 and srcPath to FfmpgeCMD.embedAigcInfo, along with a SaveResultCallback
 * that finishes the save. On failure it closes the manager's dialog, calls onFinish(false) and
 * shows the error as a toast. SaveResultCallback keeps a reference to this object and reads its
 * fields later.
 */
package com.my.peiyine.bl.exportshare;

import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

class EncodeStepCallback implements StatusCallback {
    final ExportShareManager2 manager;
    final String srcPath;
    final String dest;
    final String outPath;
    final ExportShareManager2.ExportCallback callback;
    EncodeStepCallback(ExportShareManager2 manager, String srcPath, String dest, String outPath, ExportShareManager2.ExportCallback callback) {
        this.manager = manager;
        this.srcPath = srcPath;
        this.dest = dest;
        this.outPath = outPath;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        // A source equal to "real" embeds null. Any other source, including a null one, embeds
        // manager.ttsData.aigc; the literal-first equals never throws on null.
        FfmpgeCMD.embedAigcInfo(manager.getTmpMp4Path(), srcPath, "real".equals(manager.source) ? null : manager.ttsData.aigc, new SaveResultCallback(this));
    }

    @Override
    public void onFailed(String errorMessage) {
        // The dialog and callback may each be null, so each is checked before use. The toast is
        // shown in every case.
        if (manager.dialog != null) manager.dialog.dismiss();
        if (callback != null) {
            callback.onFinish(false);
        }
        ToastUtil.show(manager.context, errorMessage);
    }

    @Override
    public void onFailed(String errorType, String errorMessage) {
        ReportUtils.notifyFailed(this, errorType, errorMessage);
    }
}
