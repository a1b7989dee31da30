/*
 * Completes the MP4 export once FfmpgeCMD reports the AIGC embedding result, and ignores progress
 * updates. A nonzero code first copies the temporary MP4 onto srcPath. For the "album" destination
 * the file is then registered in MediaStore's video collection, updating an existing row or
 * inserting a new one. For any other destination the save-location dialog shows outPath. In every
 * case the progress dialog closes and the callback gets onFinish(true).
 */
package com.my.peiyine.bl.exportshare;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;

import java.io.File;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

class SaveResultCallback implements FfmpgeCMD.FfmpegProgressListener {
    final EncodeStepCallback step;

    SaveResultCallback(EncodeStepCallback step) {
        this.step = step;
    }

    @Override
    public void onProgress(int percent) {

    }

    @Override
    public void onResult(int code, long totalTime) {
        if (code != 0) {
            // Copying the temporary MP4 leaves a usable file at srcPath even when embedding
            // returned an error, so the steps below run the same way for every code.
            FileUtil.copyFile(step.manager.getTmpMp4Path(), step.srcPath);
        }
        if (step.dest.equals("album")) {
            File src = new File(step.srcPath);
            // The duration and the current time go into the values built for the MediaStore row.
            long d = AudioPlayer.getDuration(step.srcPath);
            long timeNow = System.currentTimeMillis();
            ContentResolver resolver = step.manager.context.getContentResolver();
            ContentValues values = CommonUtils.buildVideoValues(step.manager.context, src, timeNow, d);
            // Looking up an existing row by absolute path means a repeat export updates that row
            // instead of adding a second one.
            Uri uri = step.manager.findVideoUri(step.manager.context, src.getAbsolutePath());
            if (uri != null) {
                resolver.update(uri, values, null, null );
            } else {
                uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
            }
            if (uri != null) {
                step.manager.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
            // On Android 10 and later the file bytes are written through the content URI. The
            // pending flag is then cleared so that other apps can see the entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
                CommonUtils.writeToUri(step.manager.context, src, uri);
                values.clear();
                values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }
            // A null uri skips every MediaStore step here, but the toast is shown either way.
            if (uri != null) {
                resolver.notifyChange(uri, null);
            }
            ToastUtil.show(step.manager.context, "MP4文件已添加到相册");
        } else {
            step.manager.showSaveLocationDialog(step.outPath);
        }

        if (step.manager.dialog != null) {
            step.manager.dialog.dismiss();
        }
        // onFinish(true) is sent for every result code, including the nonzero case handled by the
        // fallback copy.
        if (step.callback != null) {
            step.callback.onFinish(true);
        }
    }
}
