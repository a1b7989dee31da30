/*
 * Produces the current time as a display string, as a 14-digit stamp returned by many same-valued
 * aliases, or as epoch milliseconds, and converts between these forms.
 */
package SharedPrefs.Keeper.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前时间的各种字符串形式：显示用的时间、文件名用的时间戳、毫秒数。
 */
public class TimeUtil {

	/**
	 * A new SimpleDateFormat per call, since instances are not thread-safe; the device's default
	 * time zone applies.
	 */
	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** 显示用的时间，如 2024-01-02 03:04:05 */
	public static String currentTime() {
		return now("yyyy-MM-dd HH:mm:ss");
	}

	/** 文件名/标题用的时间戳，如 20240102030405 */
	public static String getCurrentTime() {
		return now("yyyyMMddHHmmss");
	}

	public static String getTimestamp() {
		return getCurrentTime();
	}

	public static String fileTimeStamp() {
		return getCurrentTime();
	}

	public static String currentFileTime() {
		return getCurrentTime();
	}

	public static String currentTimestamp() {
		return getCurrentTime();
	}

	public static String timestampName() {
		return getCurrentTime();
	}

	public static String nowTimestamp() {
		return getCurrentTime();
	}

	public static String buildTitle() {
		return getCurrentTime();
	}

	public static String getDefaultTitle() {
		return getCurrentTime();
	}

	/** 当前毫秒数 */
	public static String now() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** 毫秒数字符串按 pattern 格式化 */
	public static String format(String millis, String pattern) {
		// Throws NumberFormatException when millis is not a decimal long.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(millis)));
	}

	/** 显示用时间转为文件名：只留数字 */
	public static String formatFileTime(String time) {
		// Dropping every non-digit turns the currentTime form into the 14-digit getCurrentTime
		// form; null gives the current stamp.
		return time == null ? getCurrentTime() : time.replaceAll("[^0-9]", "");
	}
}
