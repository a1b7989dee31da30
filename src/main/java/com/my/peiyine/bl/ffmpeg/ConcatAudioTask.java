/*
 * Joins several audio files end to end into one MP3 with ffmpeg's concat filter, appending the
 * inputs to the inherited command string. With a StatusCallback it runs through executeAsync from
 * the main looper. Return code 0 calls onSuccess with an empty string and anything else calls
 * onFailed. Without a callback it blocks the caller.
 */
package com.my.peiyine.bl.ffmpeg;

import com.my.peiyine.media.ffmpeg.FfmpegTaskBase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.my.peiyine.callback.listener.StatusCallback;

public class ConcatAudioTask extends FfmpegTaskBase {

    public ConcatAudioTask(String audios, String output, StatusCallback callback) {
        // The pipe is escaped because split takes a regex, where a bare | would split between
        // every character. For example, a.mp3|b.mp3 gives two inputs, the loop leaves i at 2, and
        // the filter gets concat=n=2.
        String[] split = audios.split("\\|");
        int i = 0;
        for (i = 0; i < split.length; i++) {
            command += " -i \""+split[i]+"\"";
        }
        // v=0:a=1 asks for audio only, labelled [out] and mapped as the sole output stream. The
        // output path is appended without quotes, so it must not contain spaces.
        command += " -filter_complex "+"[0:0]concat=n="+i+":v=0:a=1[out] " +
                "-map [out]  -c:a libmp3lame -q:a 2 -y " + output;

        if (callback == null) {
            FFmpeg.execute(command);
        } else {
            resetStatistics();
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(final long executionId, final int returnCode) {
                            if (returnCode == 0) {
                                callback.onSuccess("");

                            } else {
                                String errMsg = "导出MP4文件失败";
                                callback.onFailed(errMsg);
                            }
                        }
                    }, command);

                }
            }.sendEmptyMessage(0);
        }
    }

    @Override
    public void resetStatistics() {
        super.resetStatistics();
        // Replaces the global statistics callback in Config before the run starts. Each update
        // sends a constant 1 to progressListener.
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
