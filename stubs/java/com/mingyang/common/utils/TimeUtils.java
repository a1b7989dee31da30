// Stand-in for the maker's utility library (com.mingyang.common.utils): time formatting.
package com.mingyang.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** Formats a time given in seconds (as text) with the pattern. */
    public static String format(String seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds.trim()) * 1000L));
    }
}
