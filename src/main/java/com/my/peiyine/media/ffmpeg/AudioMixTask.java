/*
 * Mixes two audio files into one MP3. The first is looped endlessly, cut by atrim and given
 * leadVolume; the second is delayed slightly and given mixVolume; amix then combines them. The
 * constructor logs the command to the event tracker and the debug log. Without a callback it runs
 * the command at once. With a callback it installs the progress listener and defers executeAsync
 * to the main looper, then reports the return code through onResult.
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
import com.my.peiyine.MyApplication;
import com.my.peiyine.common.config.EventTracker;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class AudioMixTask extends FfmpegTaskBase {


    public AudioMixTask(String inputPath, String mixPath, String duration, String leadVolume, String mixVolume, String outputPath, FfmpgeCMD.FfmpegCallback callback) {
        // The first input is looped and trimmed to the given duration, then mixed with the second input
        command = " -i  \"" + inputPath + "\" -vn -i \"" + mixPath + "\" -vn -y" +
                "  -filter_complex " +
                "[0:a]volume=1.0[d0];[d0]aloop=loop=-1:size=2e+09[aconcat];[aconcat]atrim=" + duration +
                ",volume=" + leadVolume + ":eval=frame[acut];[1]adelay=1.0|1.0," +
                "volume=" + mixVolume + "[del1];[acut][del1]amix=2:duration=longest " +
                " -c:a libmp3lame -q:a 0 \"" + outputPath + "\"";

        this.callback = callback;

        EventTracker.onEvent(MyApplication.getInstance(), "mp3FFmepgEncode", "mixAudios command: " + command);
        DebugLogger.log("command :: " + command);

        // Without a callback, FFmpeg.execute blocks the calling thread until ffmpeg finishes, and
        // its return code is not kept.
        if (callback == null) {
            FFmpeg.execute(command);
        } else {
            resetStatistics();

            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(final long executionId, final int returnCode) {
                            // The field is read when execution completes, so whichever callback is
                            // stored at that moment receives the result.
                            FfmpgeCMD.FfmpegCallback callback = AudioMixTask.this.callback;
                            if (callback != null) {
                                callback.onResult(returnCode, executionId);
                            }
                        }

                    }, command);
                }
            };
            handler.sendEmptyMessage(0);

        }
    }

    @Override
    public void resetStatistics() {
        super.resetStatistics();
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                if (callback != null) {
                    callback.onProgress(Integer.parseInt("1"));
                }
            }
        });
    }


}
