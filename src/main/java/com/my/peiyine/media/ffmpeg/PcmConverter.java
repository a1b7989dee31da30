/*
 * Converts an audio file to headerless PCM: signed 16-bit little-endian, mono, 16 kHz. With a null
 * listener the command runs synchronously in the constructor. Otherwise statistics are reset and a
 * main-looper Handler message starts executeAsync, whose return code and execution id go to
 * progressListener. The resetStatistics override registers a Config statistics callback that calls
 * onProgress on each update while a listener is set.
 */
package com.my.peiyine.media.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class PcmConverter extends FfmpegTaskBase {

    private String inputPath;
    private String outputPath;

    public PcmConverter(String input, String output, FfmpgeCMD.FfmpegCallback ffmpegProgressListener) {
        inputPath = input;
        outputPath = output;

        progressListener = ffmpegProgressListener;
        // Both paths are wrapped in double quotes so names with spaces stay single arguments, and
        // -y overwrites an existing output file.
        command = " -y -i \"" + inputPath + "\" -acodec pcm_s16le -f s16le -ac 1 -ar 16000 \"" + outputPath + "\"";


        if (ffmpegProgressListener == null) {
            FFmpeg.execute(command);
        } else {

            resetStatistics();
            new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    PcmConverter that = PcmConverter.this;
                    that.executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(long executionId, int returnCode) {
                            if (progressListener != null)
                                progressListener.onResult(returnCode, executionId);
                        }
                    }, that.command);
                }
            }.sendEmptyMessage(0);


        }
    }

    @Override
    public void resetStatistics() {
        super.resetStatistics();
        // Config holds a single statistics callback, so registering here replaces whichever one
        // was set before.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                newStatistics.getTime();

                int t = 1;

                if (progressListener != null)
                    progressListener.onProgress(Integer.parseInt(t + ""));
            }
        });
    }
}
