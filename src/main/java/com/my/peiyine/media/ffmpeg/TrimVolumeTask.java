/*
 * Cuts one input file to a time range with FFmpeg's atrim filter and writes the result using
 * caller-supplied output arguments. The return code and execution id go to the listener's
 * onResult. Start and end arrive in milliseconds and are converted to seconds for the filter.
 * FFprobe.getMediaInformation is called first with its result unused, execution is posted to a
 * main-looper Handler, and the statistics listener does nothing.
 */
package com.my.peiyine.media.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class TrimVolumeTask extends FfmpegTaskBase {
    /**
     * argStr sits after the filter and before -y, so it must hold the output path.
     */
    String commandFormat = "-i \"%s\" -af atrim=%s:%s,volume=%s %s -y";

    public TrimVolumeTask(String filePath, String argStr, int atrim_start, int atrim_end, FfmpgeCMD.FfmpegCallback callback) {
        this.progressListener = callback;
        FFprobe.getMediaInformation(filePath);
        // The bounds are divided by 1000 as doubles and formatted with %s, so atrim_start 1500 and
        // atrim_end 4000 give atrim=1.5:4.0. Volume is fixed at 1.0, leaving the level unchanged.
        command = String.format(commandFormat, filePath, (double) atrim_start / 1000, (double) atrim_end / 1000, 1.0, argStr);
        resetStatistics();
        Handler handle = new Handler(Looper.getMainLooper()) {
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

        };
        handle.sendEmptyMessage(0);
    }

    @Override
    public void resetStatistics() {
        super.resetStatistics();
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics stats) {
            }
        });

    }
}
