/*
 * Formats durations, times and decimal numbers, and builds matchers for the inline tags in script
 * text: pause tags, their star form, bracketed annotations and parenthesised spans.
 */
package SharedPrefs.Keeper.MessageUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 时长、数字格式化，以及文本中停顿标记的匹配。
 */
public class TimeFormatter {

	// [N秒] 停顿标记
	private static final Pattern PAUSE = Pattern.compile("\\[(\\d+(?:\\.\\d+)?)秒\\]");
	// *N秒* 由停顿标记转换而来
	private static final Pattern STAR = Pattern.compile("\\*(\\d+(?:\\.\\d+)?)秒\\*");
	// 多音字/重读标记，如 [重(zhong4)]
	private static final Pattern EMPHASIS = Pattern.compile("\\[[^\\[\\]\\d][^\\[\\]]*\\]");
	/**
	 * Opens on a half-width or full-width "(" and stops at the first closing mark of either width.
	 */
	private static final Pattern PARENTHESIS = Pattern.compile("[(（][^)）]*[)）]");

	/** 秒数转为“X分X秒” */
	public static String formatDuration(int seconds) {
		// Negative input also takes this branch. 45 gives "45秒", 120 gives "2分钟", 125 gives
		// "2分5秒", and 3725 gives "1小时2分5秒".
		if (seconds < 60) {
			return seconds + "秒";
		}
		int minutes = seconds / 60;
		int sec = seconds % 60;
		if (minutes < 60) {
			return sec == 0 ? minutes + "分钟" : minutes + "分" + sec + "秒";
		}
		return (minutes / 60) + "小时" + (minutes % 60) + "分" + sec + "秒";
	}

	/** 毫秒转为 mm:ss（超过一小时为 HH:mm:ss） */
	public static String formatTime(int ms) {
		return format((long) ms);
	}

	public static String format(int ms) {
		return format((long) ms);
	}

	/**
	 * Negative input shows as 00:00. 65000 gives "01:05", 3725000 gives "01:02:05", and Locale.US
	 * keeps the digits ASCII.
	 */
	public static String format(long ms) {
		if (ms < 0) {
			ms = 0;
		}
		long totalSeconds = ms / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/** a / b，保留 scale 位小数（四舍五入） */
	public static float divide(String a, String b, int scale) {
		// A zero divisor returns 0f, while a non-numeric string throws NumberFormatException;
		// divide("2", "3", 2) gives 0.67.
		BigDecimal divisor = new BigDecimal(b);
		if (divisor.signum() == 0) {
			return 0f;
		}
		return new BigDecimal(a).divide(divisor, scale, RoundingMode.HALF_UP).floatValue();
	}

	public static float divideDecimal(String a, String b, int scale) {
		return divide(a, b, scale);
	}

	public static String formatNumber(String pattern, String value) {
		return new DecimalFormat(pattern).format(new BigDecimal(value));
	}

	/**
	 * matchSeconds, matchTimeTags and pauseMatcher each return a fresh matcher for one pattern,
	 * whose group 1 holds the number, such as "1.5" in "[1.5秒]".
	 */
	public static Matcher matchSeconds(String text) {
		return PAUSE.matcher(text);
	}

	public static Matcher matchTimeTags(String text) {
		return PAUSE.matcher(text);
	}

	public static Matcher pauseMatcher(String text) {
		return PAUSE.matcher(text);
	}

	public static Matcher starMatcher(String text) {
		return STAR.matcher(text);
	}

	/**
	 * The first character inside the brackets cannot be a digit, so pause tags like "[2秒]" never
	 * match here.
	 */
	public static Matcher emphasisMatcher(String text) {
		return EMPHASIS.matcher(text);
	}

	public static Matcher parenthesisMatcher(String text) {
		return PARENTHESIS.matcher(text);
	}
}
