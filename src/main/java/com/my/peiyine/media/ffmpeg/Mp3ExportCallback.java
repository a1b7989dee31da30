/*
 * Completion callback for Mp3ExportTask: on return code 0 it passes the output MP3 path to
 * onSuccess, otherwise onFailed with a fixed message.
 */
package com.my.peiyine.media.ffmpeg;

import com.arthenica.mobileffmpeg.ExecuteCallback;

class Mp3ExportCallback implements ExecuteCallback {
    final Mp3ExportHandler handler;

    Mp3ExportCallback(Mp3ExportHandler handler) {
        this.handler = handler;
    }

    @Override
    public void apply(long executionId, int returnCode) {
        if (returnCode == 0)
            handler.callback.onSuccess(handler.outputPath);
        else
            handler.callback.onFailed("导出MP4文件失败");
    }
}
