/*
 * Main-looper Handler that runs an Mp3ExportTask's command when a message arrives. It passes
 * itself to an Mp3ExportCallback so the result reaches the stored StatusCallback along with the
 * output path.
 */
package com.my.peiyine.media.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.my.peiyine.callback.listener.StatusCallback;

class Mp3ExportHandler extends Handler {
    final Mp3ExportTask exportTask;
    final StatusCallback callback;
    /**
     * Handed to onSuccess; it is the same string the task used as the command's output.
     */
    final String outputPath;

    Mp3ExportHandler(Mp3ExportTask exportTask, Looper looper, StatusCallback callback, String outputPath) {
        super(looper);
        this.exportTask = exportTask;
        this.callback = callback;
        this.outputPath = outputPath;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        exportTask.executeAsync(new Mp3ExportCallback(this), exportTask.command);
    }
}
