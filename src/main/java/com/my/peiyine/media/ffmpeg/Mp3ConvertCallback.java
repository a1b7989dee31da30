/*
 * Completion callback for Mp3ConvertTask: return code 0 reports success with the input path held
 * by the handler; any other code reports failure with a fixed message.
 */
package com.my.peiyine.media.ffmpeg;

import com.arthenica.mobileffmpeg.ExecuteCallback;

class Mp3ConvertCallback implements ExecuteCallback {
    final Mp3ConvertHandler handler;

    Mp3ConvertCallback(Mp3ConvertHandler handler) {
        this.handler = handler;
    }

    @Override
    public void apply(long executionId, int returnCode) {
        if (returnCode == 0)
            handler.callback.onSuccess(handler.inputPath);
        else
            handler.callback.onFailed("导出MP4文件失败");
    }
}
