/*
 * Changes audio volume with ffmpeg's volume filter and re-encodes to MP3 at libmp3lame's best VBR
 * quality. The constructor fills a format string with input, volume and output. It then runs the
 * command blocking when no callback is given. Otherwise it runs it through executeAsync from the
 * main looper, with the return code and execution id sent to onResult.
 */
package com.my.peiyine.bl.ffmpeg;

import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.media.ffmpeg.FfmpegTaskBase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.my.peiyine.cloud.file.FileUtil;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

//  调整音量
public class VolumeTask extends  FfmpegTaskBase {
    /**
     * Three %s slots in order: input in quotes, the volume value, and the output without quotes.
     * Volume "1.5" becomes volume=1.5, and a decibel value like "3dB" passes through as written.
     */
    String commandFormat = "-i \"%s\" -af: volume=%s -c:a libmp3lame -q:a 0 -y %s ";
    private String volume;

    public VolumeTask(String input, String output, String volume, FfmpgeCMD.FfmpegCallback callback) {
        this.volume = volume;
        progressListener = callback;
        // A null output becomes FileUtil.save(input) with volume.mp4 appended, so the name ends in
        // volume.mp4 even though the stream is MP3.
        if (output == null) {
            output = FileUtil.save(input) + "volume.mp4";
        }
        command = String.format(commandFormat, input, this.volume, output);
        DebugLogger.debug("command :: "+command);
        if (callback == null) {
            // Blocking run; the return code is dropped.
            FFmpeg.execute(command);
        } else {
            resetStatistics();
            new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(long executionId, int returnCode) {
                            if (progressListener != null)
                                progressListener.onResult(returnCode, executionId);
                        }
                    }, command);
                }
            }.sendEmptyMessage(0);
        }
    }

    @Override
    public void resetStatistics() {
        super.resetStatistics();
        // Replaces the global statistics callback in Config before the asynchronous run; every
        // update reports a constant 1 to progressListener.
        Config.enableStatisticsCallback(new StatisticsCallback() {

            @Override
            public void apply(final Statistics newStatistics) {
                newStatistics.getTime();
                if (progressListener != null)
                    progressListener.onProgress((int) Integer.parseInt("1"));
            }
        });
    }
}
