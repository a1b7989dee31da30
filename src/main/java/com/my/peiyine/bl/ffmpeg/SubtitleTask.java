/*
 * Burns an ASS subtitle file into a video with ffmpeg's subtitles filter and reports the outcome
 * through a StatusCallback. The constructor builds the command, registers statistics and queues
 * the asynchronous run through its own Dispatchable post. Dispatchable's methods all delegate to
 * HandlerHelper with this task as the argument.
 */
package com.my.peiyine.bl.ffmpeg;

import com.my.peiyine.media.ffmpeg.FfmpegTaskBase;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.action.Dispatchable;
import com.my.peiyine.action.HandlerHelper;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class SubtitleTask extends FfmpegTaskBase implements Dispatchable {


    public SubtitleTask(final String inputPath, final String assPath, final String outputPath, final StatusCallback callback) {

        // Paths are not quoted, so none may contain spaces. force_style overrides the font name
        // and size from the ASS file. Audio is copied, while video is re-encoded with preset
        // ultrafast and crf 28, trading size and quality for speed.
        command = " -y -i " + inputPath + " -vf "
                + "\"subtitles=" + assPath + ":force_style='FontName=font2,Fontsize=16'\" -c:a copy -preset ultrafast -crf 28 "
            + outputPath;

        DebugLogger.debug("Mp4Subtitles command==" + command);

        resetStatistics();
           // The run starts only when the posted Runnable executes, not inside the constructor.
           post(new Runnable() {
                @Override
                public void run() {
                    executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(final long executionId, final int returnCode) {
                            DebugLogger.debug("Mp4Subtitles returnCode==" + returnCode);
                            DebugLogger.debug("Mp4Subtitles executeOutput==" + executionId);
                            // Success hands back outputPath; any non-zero code gives a fixed
                            // failure message. Callback must be non-null, since both branches call
                            // it.
                            if (returnCode == 0) {
                                callback.onSuccess(outputPath);
                            } else {
                                String eMsg = "导出MP4文件失败";
                                String s = Config.getLastCommandOutput();
                                if (s != null) {
                                    s.isEmpty();
                                }

                                callback.onFailed(eMsg);
                            }
                        }
                    }, command);
                }
            });

    }

    /**
     * Posting, timed posting, delayed posting and removal all pass this task to HandlerHelper
     * alongside the Runnable.
     */
    @Override
    public boolean post(Runnable runnable) {
        return HandlerHelper.post(this, runnable);
    }

    @Override
    public boolean postAtTime(Runnable runnable, long uptimeMillis) {
        return HandlerHelper.postAtTime(this, runnable, uptimeMillis);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return HandlerHelper.postDelayed(this, runnable, delayMillis);
    }

    @Override
    public void removeCallbacks() {
        HandlerHelper.removeCallbacks(this);
    }
}
