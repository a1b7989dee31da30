/*
 * Shared base for the FFmpeg tasks. Subclasses fill in the command string and listener fields. Its
 * methods wrap the mobile-ffmpeg calls that log a command, reset library statistics, set the
 * statistics callback and start the run asynchronously.
 */
package com.my.peiyine.media.ffmpeg;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class FfmpegTaskBase {
    protected FfmpgeCMD.FfmpegCallback progressListener;
    protected FfmpgeCMD.FfmpegCallback callback;
    protected String command = "";

    /**
        基本的执行函数，记录命令后异步执行ffmpeg，不带统计回调
     */
    public void executeAsync(ExecuteCallback Callback, String command) {
        executeAsyncWithStatistics(Callback, command, null);
    }

    /**
     * Statistics are reset and the callback installed before FFmpeg.executeAsync so the new run
     * reports through it; Config is static, so whichever task calls this last owns the callback.
     */
    public void executeAsyncWithStatistics(ExecuteCallback Callback, String command, StatisticsCallback statisticsCallback) {
        DebugLogger.logCommand(command);
        Config.resetStatistics();
        Config.enableStatisticsCallback(statisticsCallback);
        FFmpeg.executeAsync(command, Callback);
    }

    public void resetStatistics() {
        Config.resetStatistics();
    }
}
