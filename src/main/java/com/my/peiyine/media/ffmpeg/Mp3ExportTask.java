/*
 * Extracts audio from a media file into a 16 kHz mono MP3. With a null callback it runs FFmpeg
 * synchronously on the calling thread. Otherwise it posts the run to an Mp3ExportHandler on the
 * main looper, which reports through the callback.
 */
package com.my.peiyine.media.ffmpeg;

import android.os.Looper;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.my.peiyine.callback.listener.StatusCallback;

public class Mp3ExportTask extends FfmpegTaskBase {
    /**
     * mp3转为16000采样，单声道；
     */
    public Mp3ExportTask(String mp4FilePathAndName, String mp3filePathAndName, StatusCallback callback) {
        // -f mp3 forces MP3 output whatever the output file's extension.
        command = " -i \""+mp4FilePathAndName+"\" -f mp3 -ac 1 -ar 16000 -acodec libmp3lame -y " + mp3filePathAndName;
        if (callback == null)
            FFmpeg.execute(command);
        else {
            resetStatistics();
            Mp3ExportHandler handler = new Mp3ExportHandler(Mp3ExportTask.this,Looper.getMainLooper(), callback, mp3filePathAndName);
            handler.sendEmptyMessage(0);
        }
    }


}
