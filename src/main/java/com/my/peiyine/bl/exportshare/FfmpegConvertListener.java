/*
 * Receives the exit code of an FFmpeg MP3 conversion and hands the output path to the export
 * manager to save, whatever the code. On a nonzero code it first copies the unconverted temporary
 * file to the output path, so a file still exists there before saving. Progress ticks are ignored.
 * An IOException from either branch is printed, and nothing further is called.
 */
package com.my.peiyine.bl.exportshare;

import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.cloud.file.FileUtil;

import java.io.File;
import java.io.IOException;

class FfmpegConvertListener implements FfmpgeCMD.FfmpegProgressListener {
    final Mp3ExportListener mp3Listener;
    final String fileName;
    final String outPath;
    final File tmpFile;

    FfmpegConvertListener(Mp3ExportListener mp3Listener, String fileName, String outPath, File tmpFile) {
        this.mp3Listener = mp3Listener;
        this.fileName = fileName;
        this.outPath = outPath;
        this.tmpFile = tmpFile;
    }

    @Override
    public void onProgress(int seconds) {

    }

    @Override
    public void onResult(int code, long duration) {
        try {
            // Code 0 is treated as a successful conversion; any other value takes the copy branch.
            if (code == 0) {
                mp3Listener.exportManager.saveExportedMp3(mp3Listener.callback, fileName, outPath);
            } else {
                // 转换失败时直接复制临时文件
                FileUtil.copyFile(this.tmpFile, new File(outPath));
                mp3Listener.exportManager.saveExportedMp3(mp3Listener.callback, fileName, outPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
