/*
 * Turns a raw PCM file into an encoded audio file whose format ffmpeg picks from the output path.
 * A null listener runs the command synchronously in the constructor. Otherwise a main-looper
 * Handler message starts executeAsync, and the result goes to progressListener.
 */
package com.my.peiyine.media.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;

public class RawPcmConverter extends FfmpegTaskBase {


    public RawPcmConverter(String input, String output, FfmpgeCMD.FfmpegCallback ffmpegProgressListener) {
        progressListener = ffmpegProgressListener;
        // The raw file has no header, so the options placed before -i describe the input: mono, 16
        // kHz, 16-bit samples.
        command = " -y -f s16be -ac 1 -ar 16000 -acodec pcm_s16le -i \"" + input + "\" \"" + output + "\"";
        if (ffmpegProgressListener == null) {
            FFmpeg.execute(command);
        } else {
            new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    RawPcmConverter that = RawPcmConverter.this;
                    that.executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(long executionId, int returnCode) {
                            if (progressListener != null) progressListener.onResult(returnCode, executionId);
                        }
                    }, that.command);
                }
            }.sendEmptyMessage(0);
        }
    }
}
