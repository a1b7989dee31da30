/*
 * Runs FFmpeg on one input file with caller-supplied extra arguments and passes the return code
 * and execution id to the listener's onResult. Before formatting the command it calls
 * FFprobe.getMediaInformation on the same path and ignores the result. Execution is posted to a
 * main-looper Handler, and the installed statistics listener is empty.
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

public class MediaInfoTask extends FfmpegTaskBase {
    /**
     * The first %s is the quoted input path; argStr is inserted as given, so it must carry any
     * options and the output path.
     */
    String commandFormat = "-i \"%s\" %s";

    public MediaInfoTask(String filePath, String argStr, FfmpgeCMD.FfmpegCallback callback)
    {
        this.progressListener= callback;
        FFprobe.getMediaInformation(filePath);
        command=String.format(commandFormat,filePath,argStr);
        resetStatistics();
        Handler handle=new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(long executionId, int returnCode) {
                        if (progressListener!=null)
                            progressListener.onResult(returnCode,executionId);
                    }
                },command);
            }

        };
        handle.sendEmptyMessage(0);
    }


    @Override
    public void resetStatistics() {
        super.resetStatistics();
        // A no-op listener, so this task reports no progress.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics stats) {
            }
        });

    }
}
