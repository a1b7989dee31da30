/*
 * Cuts a time range out of one audio file with ffmpeg and drops any video stream. The constructor
 * stores the paths, converts the millisecond bounds to seconds and posts message 0 to trimHandler.
 * When the main looper handles that message, the handler builds the command from those fields and
 * runs it asynchronously. The return code and execution id then go to progressListener.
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

public class AudioTrimmer extends FfmpegTaskBase {
    private float duration;
    private String sourcePath;
    private String outputPath;
    private float startTime;
    private float endTime;


    public AudioTrimmer(String source, String output, float design_time_start, float design_time_end, FfmpgeCMD.FfmpegProgressListener ffmpegProgressListener) {
        duration = 1000;
        sourcePath = "";
        outputPath = "";
        startTime = 0;
        endTime = 1;

        sourcePath = source;
        outputPath = output;
        // Bounds arrive in milliseconds, so 1500 and 4000 become 1.5 and 4.0 seconds.
        startTime = design_time_start / 1000.0f;
        endTime = design_time_end / 1000.0f;

        progressListener=ffmpegProgressListener;

        FFprobe.getMediaInformation(source);
        trimHandler.sendEmptyMessage(0);
        resetStatistics();


    }


    final Handler trimHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // duration is the cut length, 2.5 for the example above. It is passed to -to
                // because -ss placed before -i already moves the input to startTime.
                duration = endTime - startTime;
                command = String.format("-ss %s -i '%s' -to %s -vn %s -y", startTime, sourcePath, duration, outputPath);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(long executionId, int returnCode) {
                        if (progressListener != null)progressListener.onResult(returnCode, executionId);
                    }
                }, command);
            }
        }
    };

    @Override
    public void resetStatistics() {
        super.resetStatistics();
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
            }
        });
    }
}
