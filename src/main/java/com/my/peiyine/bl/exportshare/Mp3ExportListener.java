/*
 * Continues an MP3 export once the temporary audio has been written. It picks a final file name,
 * makes sure the works directory exists, and starts an FFmpeg conversion from the temporary MP3
 * path to the final path. FfmpegConvertListener finishes the save when the conversion reports
 * back. Errors from the earlier stage are forwarded unchanged to the wrapped callback. If starting
 * the conversion throws, the callback gets "-1", the manager's dialog is closed and a rename
 * dialog is offered.
 */
package com.my.peiyine.bl.exportshare;

import android.app.Activity;

import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.StoragePaths;

import java.io.File;

import SharedPrefs.Keeper.MessageUtils.TimeUtil;

class Mp3ExportListener implements BaseShareExportVoiceDataManage.ExportCallback {
    final ExportShareManager2 exportManager;
    final BaseShareExportVoiceDataManage.ExportCallback callback;

    Mp3ExportListener(ExportShareManager2 exportManager, BaseShareExportVoiceDataManage.ExportCallback callback) {
        this.exportManager = exportManager;
        this.callback = callback;
    }

    @Override
    public void onError(String content) {
        callback.onError(content);
    }

    @Override
    public void onSuccess() {
        // 保存成功继续
        File tmpFile = new File(exportManager.getTmpMp3Path());

        // The timestamp name is kept only when there is neither a saved works name nor a non-empty
        // title.
        String fileName = String.format("%s.mp3", TimeUtil.nowTimestamp());
        if (this.exportManager.ttsData.mp3worksName != null) {
            fileName = this.exportManager.ttsData.mp3worksName;
            // This repairs a name ending in "mp3" without the dot. For example, "songmp3" (length
            // 7) keeps substring(0, 4) = "song" and becomes "song.mp3".
            if (!fileName.endsWith(".mp3") && this.exportManager.ttsData.mp3worksName.endsWith("mp3")) {
                String name = this.exportManager.ttsData.mp3worksName;
                fileName = name.substring(0, name.length() - 3) + ".mp3";
            }
        } else if (this.exportManager.ttsData.title == null || this.exportManager.ttsData.title.isEmpty()) {
            // The generated name is stored back on the data, so a later export of the same item
            // finds mp3worksName and reuses it.
            this.exportManager.ttsData.mp3worksName = fileName;
        } else {
            fileName = String.format("%s.mp3", this.exportManager.ttsData.title);
        }

        String mp3Path = StoragePaths.worksDirPath();
        // 这里是MP3文件最终的导出目录
        File mp3Dir = new File(mp3Path);
        if (!mp3Dir.exists()) {
            mp3Dir.mkdirs();
        }
        String outPath = mp3Path + fileName;

        try {
            FfmpgeCMD.convertToMp3(this.exportManager.getTmpMp3Path(), outPath, this.exportManager.ttsData.aigc, new FfmpegConvertListener(this, fileName, outPath, tmpFile));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("-1");
            // The dialog is dismissed only while it is shown and the Activity is still alive. The
            // context is cast to Activity here and in the rename dialog below.
            if (this.exportManager.dialog.isShowing() && !((Activity) this.exportManager.context).isDestroyed()) {
                this.exportManager.dialog.dismiss();
            }
            CommonUtils.showRenameDialog(((Activity) this.exportManager.context), "可能由于文件名不合规导致文件导出失败,请点击重命名,反复失败请联系客服", "联系客服", "重命名", new GroupSelectCallback(this));
        }

    }
}
