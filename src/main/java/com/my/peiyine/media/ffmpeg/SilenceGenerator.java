/*
 * Synchronously writes a silent audio file of the given length from FFmpeg's lavfi anullsrc
 * source, output at 44.1 kHz stereo.
 */
package com.my.peiyine.media.ffmpeg;

import com.arthenica.mobileffmpeg.FFmpeg;

public class SilenceGenerator extends FfmpegTaskBase {

    public SilenceGenerator(String outputFilePath, float seconds) {
        // The float is concatenated directly, so seconds 2.5 gives "-t 2.5".
        command = " -f lavfi -t "+seconds+" -i anullsrc=16000:cl=mono -ac 2 -ar 44100 "+outputFilePath+" -y";
        FFmpeg.execute(command);
    }
}
