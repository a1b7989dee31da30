/*
 * Mixes a vocal track over a background track that is looped and cut to a fixed length, using one
 * asynchronous FFmpeg run. The constructor formats the command, installs a statistics listener,
 * then posts a message to a main-looper Handler. That Handler's handleMessage starts the run
 * through the inherited executeAsync, and the listener's onResult receives the return code and
 * execution id.
 */
package com.my.peiyine.media.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class AudioLoopMixTask extends FfmpegTaskBase {
    /**
     * Arguments in order: background path, vocal path, background volume, clip length, delay twice
     * (one value per channel for adelay), vocal volume, then output name. aloop=loop=-1 repeats
     * the background endlessly so atrim alone sets its length, and amix with duration=longest
     * keeps the longer of the trimmed background and the delayed vocal.
     */
    String commandFormat = " -i  \"%s\" -i \"%s\"  -y " +
            " -filter_complex " +
            "[0:a]volume=%s[d0]" +
            ";[d0]aloop=loop=-1:size=2e+09[aconcat]" +
            ";[aconcat]atrim=00:%d[acut]" +
            ";[1]adelay=%s|%s,volume=%s[del1]" +
            ";[acut][del1]amix=2:duration=longest %s";


    public AudioLoopMixTask(String bgmPathAndName, String vocalMp3PathAndName, String vocalVolume, String BGMVolume, int delayTime, int clipTime, String newFileName, FfmpgeCMD.FfmpegCallback callback) {
        this.progressListener = callback;
        this.command = String.format(commandFormat,
                bgmPathAndName, vocalMp3PathAndName,
                BGMVolume,
                clipTime,
                delayTime, delayTime, vocalVolume,
                newFileName);
        resetStatistics();
        // The run is started from the main thread's message queue, not directly in the
        // constructor.
        Handler handle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(long executionId, int returnCode) {
                        // 回调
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
                // Each statistics update reports a fixed progress value of 1; the time read from
                // stats is not used.
                stats.getTime();
                if (progressListener != null)
                    progressListener.onProgress(Integer.parseInt("1"));
            }
        });

    }


}
