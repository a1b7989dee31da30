// Stand-in for mobile-ffmpeg's FFprobe (native library, not served): runs Debian's ffprobe.
package com.arthenica.mobileffmpeg;

public class FFprobe {
    /** Probes the file; returns ffprobe's JSON description of format and streams, or null when it fails. */
    public static String getMediaInformation(String path) {
        int rc = Config.run("ffprobe", "-v error -print_format json -show_format -show_streams \"" + path + "\"", false);
        return rc == 0 ? Config.getLastCommandOutput() : null;
    }
}
