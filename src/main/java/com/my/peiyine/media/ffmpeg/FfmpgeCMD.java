/*
 * Static entry points for the app's ffmpeg work. Each method constructs a task object and keeps no
 * reference to it, and results come back only through the supplied FfmpegCallback or
 * StatusCallback. Several methods share a task: every trim-style call goes to AudioTrimmer, PCM
 * extraction to PcmConverter and AIGC metadata to AigcMarkTask. encodeVideo alone builds its
 * ffmpeg command line here and runs it through FfmpegTaskBase.
 */
package com.my.peiyine.media.ffmpeg;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.my.peiyine.bl.ffmpeg.AigcMarkTask;
import com.my.peiyine.bl.ffmpeg.AudioConvertTask;
import com.my.peiyine.bl.ffmpeg.SubtitleTask;
import com.my.peiyine.callback.listener.StatusCallback;

import java.util.ArrayList;

/**
 * The app's ffmpeg facade: each call starts one of the media/ffmpeg or bl/ffmpeg tasks.
 */
public class FfmpgeCMD {

    /** Progress (time) of a run and its end: return code 0 is success. */
    public interface FfmpegCallback {
        void onProgress(int time);

        void onResult(int returnCode, long executionId);
    }

    /**
     * Marker subtype that adds nothing, so an implementation of it is an FfmpegCallback as well.
     */
    public interface FfmpegProgressListener extends FfmpegCallback {
    }

    /** Re-encodes any input to a 16 kHz mono MP3. */
    public static void convert(String input, String output, FfmpegProgressListener listener) {
        new AudioConvertTask("standard", input, output, listener);
    }

    /** Cuts start..end (ms) of the input into the output, dropping video. */
    public static void convert(String input, String output, int startMs, float endMs, FfmpegProgressListener listener) {
        // startMs is an int and endMs a float here, and both go unchanged to AudioTrimmer.
        new AudioTrimmer(input, output, startMs, endMs, listener);
    }

    public static void convertToMp3(String input, String output, StatusCallback callback) {
        new Mp3ConvertTask(input, output, callback);
    }

    /** Copies the MP3 into the output with the AIGC mark in its metadata. */
    public static void convertToMp3(String input, String output, String aigc, FfmpegProgressListener listener) {
        new AigcMarkTask(input, output, aigc, listener);
    }

    public static void convertToPcm(String input, String pcm, FfmpegCallback callback) {
        // convertToPcm and execute both start PcmConverter, and execute only narrows the callback
        // type.
        new PcmConverter(input, pcm, callback);
    }

    public static void execute(String input, String pcm, FfmpegProgressListener listener) {
        new PcmConverter(input, pcm, listener);
    }

    public static void cutAudio(String input, String output, float startMs, float endMs, FfmpegProgressListener listener) {
        // cutAudio, trimAudio and extractAudioSegment differ from this overload only in the
        // numeric types of the bounds.
        new AudioTrimmer(input, output, startMs, endMs, listener);
    }

    /** Keeps startMs..endMs of the input. */
    public static void trimAudio(String input, String output, int startMs, int endMs, FfmpegProgressListener listener) {
        new AudioTrimmer(input, output, startMs, endMs, listener);
    }

    public static void extractAudioSegment(String input, String output, int startMs, Long endMs, FfmpegProgressListener listener) {
        new AudioTrimmer(input, output, startMs, endMs, listener);
    }

    /** Shortens every pause longer than the given milliseconds to that length. */
    public static void adjustVolume(String input, String output, String pauseMs, StatusCallback callback) {
        // pauseMs is handed to SilenceRemover as a string, unparsed.
        new SilenceRemover(input, output, pauseMs, callback);
    }

    public static void combine(ArrayList<String> files, String output, StatusCallback callback) {
        // The files keep their list order when handed to AudioConcat.
        new AudioConcat(files, output, callback);
    }

    /** Encodes the app's raw PCM (16 kHz mono) into the format the output's extension names. */
    public static void decodeToMp3(String pcm, String output, FfmpegCallback callback) {
        new RawPcmConverter(pcm, output, callback);
    }

    public static void muxAudioVideo(String input, String output, String aigc, FfmpegCallback callback) {
        // This is the same AigcMarkTask as embedAigcInfo and the four-argument convertToMp3, but
        // it takes any FfmpegCallback.
        new AigcMarkTask(input, output, aigc, callback);
    }

    /** Burns the subtitles into the video. */
    public static void muxAudioVideo(String mp4, String subtitles, String output, StatusCallback callback) {
        new SubtitleTask(mp4, subtitles, output, callback);
    }

    /** Makes a video of the still image for as long as the audio lasts. */
    public static void encodeVideo(String image, String audio, final String output, final StatusCallback callback) {
        // -loop 1 with -framerate 1 repeats the one image at one frame per second. The scale
        // filter rounds width and height down to even numbers, which yuv420p with libx264 needs,
        // e.g. 1081x721 becomes 1080x720. -shortest ends the output when the audio ends. Paths are
        // wrapped in double quotes so spaces survive.
        new FfmpegTaskBase().executeAsync(new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // Only the return code is checked: 0 hands the output path to onSuccess, and any
                // other code reports a fixed failure message. No progress is reported.
                if (returnCode == 0) {
                    callback.onSuccess(output);
                } else {
                    callback.onFailed("导出MP4文件失败");
                }
            }
        }, " -y -loop 1 -framerate 1 -i \"" + image + "\" -i \"" + audio + "\" -vf scale=trunc(iw/2)*2:trunc(ih/2)*2"
                + " -c:v libx264 -preset ultrafast -tune stillimage -pix_fmt yuv420p -c:a aac -shortest -fflags +shortest -max_interleave_delta 100M \"" + output + "\"");
    }

    public static void embedAigcInfo(String input, String output, String aigc, FfmpegProgressListener listener) {
        new AigcMarkTask(input, output, aigc, listener);
    }
}
