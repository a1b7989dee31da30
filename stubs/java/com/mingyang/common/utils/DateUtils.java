// Stand-in for the maker's utility library (com.mingyang.common.utils): date text <-> seconds.
package com.mingyang.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /** Seconds since the epoch (as text) of a date written with the pattern; "0" if unparsable. */
    public static String toTimestamp(String date, String pattern) {
        try {
            return String.valueOf(new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime() / 1000L);
        } catch (ParseException e) {
            return "0";
        }
    }

    /** The date text of a time given in seconds (as text). */
    public static String toDateString(String seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds.trim()) * 1000L));
    }
}
