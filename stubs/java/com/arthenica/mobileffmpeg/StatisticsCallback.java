// Stand-in for mobile-ffmpeg's StatisticsCallback (native library, not served).
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
