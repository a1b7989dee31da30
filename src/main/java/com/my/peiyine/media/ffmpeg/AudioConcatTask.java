/*
 * Builds an ffmpeg command that scales the first audio file's volume and appends the second file
 * after it, encoding the joined result as MP3. The constructor stores the callback, installs the
 * progress listener through resetStatistics, then posts a message to the main looper whose handler
 * starts executeAsync, and the return code reaches the callback as onResult.
 */
package com.my.peiyine.media.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class AudioConcatTask extends FfmpegTaskBase {

    //音频拼接
    public AudioConcatTask(String srcAudio, String concat, String volumeDelta, String outPath, FfmpgeCMD.FfmpegCallback callback) {
        this.callback = callback;
        //合成命令
        command = " -i  \"" + srcAudio + "\" -i " +
                "  \"" + concat + "\"  " +
                "-filter_complex  \"[0:a]volume=" +volumeDelta + "[a0];[a0][1:a]" +
                "concat=n=2:v=0:a=1[outa]\" " +
                "-map  " +
                " \"[outa]\" -c:a libmp3lame -q:a 2 -y \"" + outPath + "\"";

        resetStatistics();

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(final long executionId, final int returnCode) {
                        FfmpgeCMD.FfmpegCallback callback = AudioConcatTask.this.callback;
                        if (callback != null) {
                            callback.onResult(returnCode, executionId);
                        }
                    }

                }, command);
            }
        };
        // The command starts only when the main thread handles this message, which happens after
        // the constructor has returned.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void resetStatistics() {
        super.resetStatistics();
        // Replaces the single global statistics callback; onProgress always gets 1.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                statistics.getTime();
                if (callback != null) {
                    callback.onProgress(Integer.parseInt("1"));
                }
            }
        });
    }


}
