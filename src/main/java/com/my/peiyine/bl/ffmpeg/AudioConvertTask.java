/*
 * Re-encodes audio to MP3 with libmp3lame at VBR quality 2, taking the channel count and sample
 * rate from mode. It either runs blocking on the caller or, with a callback, through executeAsync
 * from the main looper, passing the return code and execution id to onResult.
 */
package com.my.peiyine.bl.ffmpeg;

import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.media.ffmpeg.FfmpegTaskBase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

//  转换声道和采样率
public class AudioConvertTask extends FfmpegTaskBase {

    public AudioConvertTask(String mode , String input, String output, FfmpgeCMD.FfmpegCallback callback) {
        // This local shadows the inherited command field, which this class leaves unset.
        String command;
        // Only the exact string quality gives stereo at 44100 Hz; any other value, such as an
        // empty string, gives mono at 16000 Hz. A null mode throws here.
        if (mode.equals("quality")) {
            command = " -i \"" + input + "\"" + " -ac 2 -ar 44100 -c:a libmp3lame -q:a 2 -y \"" + output + "\"";
        } else {
            command = " -i \"" + input + "\"" + " -ac 1 -ar 16000 -c:a libmp3lame -q:a 2 -y \"" + output + "\"";
        }
        DebugLogger.debug("command :: "+command);
        progressListener = callback;
        if (callback == null) {
            // Blocking run on the calling thread; its return code is dropped.
            FFmpeg.execute(command);
        } else {
            resetStatistics();
            String finalCommand = command;
            // The message is handled on the main looper, so the constructor returns before the
            // asynchronous run starts.
            new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(long executionId, int returnCode) {
                            if (progressListener != null)
                                progressListener.onResult(returnCode, executionId);
                        }
                    }, finalCommand);
                }
            }.sendEmptyMessage(0);
        }
    }
}
