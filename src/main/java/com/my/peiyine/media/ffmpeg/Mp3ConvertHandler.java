/*
 * Main-looper Handler that starts an Mp3ConvertTask's command when a message arrives. It passes
 * itself to an Mp3ConvertCallback, which reads the status listener and input path stored here.
 */
package com.my.peiyine.media.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.my.peiyine.callback.listener.StatusCallback;

class Mp3ConvertHandler extends Handler {
    final Mp3ConvertTask convertTask;
    final StatusCallback callback;
    final String inputPath;

    Mp3ConvertHandler(Mp3ConvertTask convertTask, Looper looper, StatusCallback callback, String inputPath) {
        super(looper);
        this.convertTask = convertTask;
        this.callback = callback;
        this.inputPath = inputPath;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The message content is ignored; each message, here the single empty one sent by the task
        // constructor, starts one run.
        convertTask.executeAsync(new Mp3ConvertCallback(this), convertTask.command);
    }
}
