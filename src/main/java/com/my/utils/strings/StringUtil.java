/*
 * Null-tolerant string helpers: emptiness and blankness tests build on one another, a text is cut
 * into sentences by punctuation, millisecond durations are shown as minutes and seconds, and
 * timestamps become digit-only names.
 */
package com.my.utils.strings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串判断与清理。
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean hasText(String str) {
		return !isBlank(str);
	}

	/** 空串或者字符串 "null" */
	public static boolean isNull(String str) {
		// isBlank runs first, so trim is only reached for a non-null string; " NULL " with spaces
		// and any letter case also counts.
		return isBlank(str) || "null".equalsIgnoreCase(str.trim());
	}

	/** 空串或者字符串 "null" */
	public static boolean 是空或sgin和null(String str) {
		return isNull(str);
	}

	public static boolean isNumeric(String str) {
		// The regex must match the whole string: an optional minus sign then digits, so "-12"
		// passes while "+3" and "1.5" do not.
		return !isEmpty(str) && str.matches("-?\\d+");
	}

	/** 去掉标点、符号与空白，只留文字 */
	public static String clean(String str) {
		if (str == null) {
			return null;
		}
		// \p{P}, \p{S} and \s are the Unicode punctuation, symbol and whitespace classes, so "Hi,
		// 你好!" becomes "Hi你好"; letters, digits and CJK characters stay.
		return str.replaceAll("[\\p{P}\\p{S}\\s]", "");
	}

	public static String cleanString(String str) {
		return clean(str);
	}

	public static String sanitize(String str) {
		return clean(str);
	}

	public static String filterText(String str) {
		return clean(str);
	}

	/** 下一句的长度：到第一个标点（含）为止，没有标点时为全部长度；字幕按它分句 */
	public static long getLength(String str) {
		if (str == null) {
			return 0;
		}
		for (int i = 0; i < str.length(); i++) {
			// 数字中的小数点（如停顿标记 1.5秒）不断句
			if (str.charAt(i) == '.' && i > 0 && i + 1 < str.length()
					&& Character.isDigit(str.charAt(i - 1)) && Character.isDigit(str.charAt(i + 1))) {
				continue;
			}
			if (",.;:!?，。；：！？、".indexOf(str.charAt(i)) >= 0) {
				// Returns i + 1 so the mark belongs to the sentence: "好的。再见" gives 3, and a dot
				// between two digits was already skipped above.
				return i + 1;
			}
		}
		return str.length();
	}

	/** 毫秒时长转 mm:ss */
	public static CharSequence formatDuration(long ms) {
		long totalSeconds = ms / 1000;
		// Minutes are not capped at 59: 3,725,000 ms is 3725 s and prints "62:05".
		return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
	}

	/** "yyyy-MM-dd HH:mm:ss" 时间转为 "yyyyMMddHHmmss" 形式的名字 */
	public static String timeToString(String time) {
		if (isEmpty(time)) {
			return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		}
		// Every non-digit is dropped, so a "yyyy-MM-dd HH:mm:ss" value becomes 14 digits in the
		// same form as the fallback above.
		return time.replaceAll("[^0-9]", "");
	}
}
