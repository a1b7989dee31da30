/*
 * Shortens pauses in an audio file with ffmpeg's silenceremove filter. The constructor builds the
 * command from the input, output and pause length. With no StatusCallback it runs the command
 * synchronously. Otherwise it resets statistics and posts a main-looper Handler message, whose
 * executeAsync run reports success or failure to the callback by return code.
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

import com.my.peiyine.callback.listener.StatusCallback;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class SilenceRemover extends FfmpegTaskBase {

    public SilenceRemover(String input, String out_path,String duration, StatusCallback callback) {

        // duration is milliseconds as text, so "500" becomes stop_duration=0.5 seconds, and a
        // non-numeric string makes Float.parseFloat throw before any command runs. stop_periods=-1
        // applies the removal throughout the file, and audio below -55dB counts as silence.
        command += " -i " +input + " -af silenceremove=stop_periods=-1:stop_duration="+Float.parseFloat(duration)/1000f+":stop_threshold=-55dB "+out_path;

        DebugLogger.log("command :: "+command);

        if (callback == null) {
            DebugLogger.log("execute = "+FFmpeg.execute(command));
        } else {
            resetStatistics();
            new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    SilenceRemover that = SilenceRemover.this;
                    that.executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(long executionId, int returnCode) {
                            // Return code 0 is success; any other code goes to onFailed.
                            if (returnCode == 0) {
                                callback.onSuccess("");

                            } else {
                                callback.onFailed("缩短停顿失败");

                            }
                        }
                    }, that.command);
                }
            }.sendEmptyMessage(0);


        }
    }

    @Override
    public void resetStatistics() {
        super.resetStatistics();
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
