// Stand-in for mobile-ffmpeg's Statistics (native library, not served): the progress of a run.
package com.arthenica.mobileffmpeg;

/**
 * Only time is carried here; the library's Statistics also reports frame number, fps, quality,
 * size, bitrate and speed.
 */
public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /** Milliseconds of output written so far. */
    public int getTime() {
        return time;
    }
}
