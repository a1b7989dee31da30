// Stand-in for the maker's native curl library (com.mingyang.jni.curl): keeps the server time
// the app syncs at start, sent with every request.
package com.mingyang.jni.curl;

public final class JniCurl {
    private static volatile long timeOffset;

    private JniCurl() {
    }

    /** Server time in seconds; later requests carry it as local time plus this offset. */
    public static void setTime(long seconds) {
        timeOffset = seconds - System.currentTimeMillis() / 1000;
    }

    public static long getTime() {
        return System.currentTimeMillis() / 1000 + timeOffset;
    }
}
