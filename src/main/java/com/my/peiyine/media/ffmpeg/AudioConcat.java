/*
 * Joins several audio files into one MP3 with ffmpeg's concat filter. The constructor builds the
 * whole command from the input list and output path. With no callback it runs the command at once
 * on the calling thread. Otherwise it resets statistics and posts a message to a main-looper
 * Handler, which starts the run through executeAsync and reports the return code to the
 * StatusCallback. The text is appended to the inherited command field.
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

import java.util.ArrayList;

public class AudioConcat extends FfmpegTaskBase {

    public AudioConcat(ArrayList<String> fileList,String out_path, StatusCallback callback) {

        // size ends equal to fileList.size(), one per appended -i input, so three files give three
        // -i parts and n=3 in the filter.
        int size = 0;
        for (int i = 0; i < fileList.size(); i++) {
            size++;
            command += " -i " + fileList.get(i);
        }


        command += " -filter_complex [0:0]concat=n="+size+":v=0:a=1[out] -map [out]  -c:a libmp3lame -q:a 2 " + out_path;



        DebugLogger.log("command :: "+command);



        // Without a callback, FFmpeg.execute blocks until the run ends, and its return code is
        // only logged.
        if (callback == null) {
            DebugLogger.log("execute = "+FFmpeg.execute(command));
        } else {

            resetStatistics();
            new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    AudioConcat that = AudioConcat.this;
                    that.executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(long executionId, int returnCode) {
                            // Return code 0 is success; any other code goes to onFailed.
                            if (returnCode == 0) {
                                callback.onSuccess("");

                            } else {
                                callback.onFailed("导出MP4文件失败");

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
