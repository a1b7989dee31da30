/*
 * Converts an audio file to a 16 kHz stereo MP3 with libmp3lame at VBR quality 4. The constructor
 * builds the command and hands execution to an Mp3ConvertHandler on the main looper, which reports
 * to the StatusCallback.
 */
package com.my.peiyine.media.ffmpeg;

import android.os.Looper;

import com.my.peiyine.callback.listener.StatusCallback;

public class Mp3ConvertTask extends FfmpegTaskBase {
    /**
     * 转为16000采样率、双声道的mp3（libmp3lame编码，-q:a 4）
     * @param inputMp3FileName 输入文件
     * @param outputMp3FileName 输出文件
     * @param callback 成功时回传输入文件名
     */
    public Mp3ConvertTask(String inputMp3FileName, String outputMp3FileName, StatusCallback callback) {
        command = " -i \""+inputMp3FileName+"\"" +
                " -ar 16000" +
                " -ac 2" +
                " -acodec libmp3lame" +
                " -q:a 4" +
                " -y \""+outputMp3FileName+"\"";
        resetStatistics();
        Mp3ConvertHandler handler = new Mp3ConvertHandler(Mp3ConvertTask.this,Looper.getMainLooper(), callback, inputMp3FileName);
        // Sending the message is what starts the conversion; the constructor returns before FFmpeg
        // runs.
        handler.sendEmptyMessage(0);
    }


}
