/*
 * Writes to the Android log through many entry points that differ only in priority, tag and a
 * fixed prefix. The static enabled flag and default tag are set by init and read on every call, so
 * calls before init log under "DebugLogger".
 */
package SharedPrefs.LogUtils.DebugLog;

import android.util.Log;

/**
 * 调试日志：所有调试输出都经过这里，可按 init/setLevel 关闭或调整级别。
 */
public class DebugLogger {

	private static boolean enabled = true;
	private static String tag = "DebugLogger";

	/**
	 * A null or empty logTag keeps the current tag.
	 */
	public static void init(boolean showLog, String logTag) {
		enabled = showLog;
		if (logTag != null && logTag.length() > 0) {
			tag = logTag;
		}
	}

	/**
	 * Writes the number as a debug line; enabled and the tag stay as they were.
	 */
	public static void setLevel(int logLevel) {
		print(Log.DEBUG, tag, "level: " + logLevel);
	}

	/**
	 * Every entry point ends here, and nothing is written while disabled. A null tag falls back to
	 * the default, and String.valueOf turns a null message into "null".
	 */
	private static void print(int priority, String logTag, String msg) {
		if (!enabled) {
			return;
		}
		Log.println(priority, logTag == null ? tag : logTag, String.valueOf(msg));
	}

	public static void log(String msg) {
		print(Log.DEBUG, tag, msg);
	}

	public static void log(Object msg) {
		print(Log.DEBUG, tag, String.valueOf(msg));
	}

	public static void log(String logTag, String msg) {
		print(Log.DEBUG, logTag, msg);
	}

	public static void print(String logTag, String msg) {
		print(Log.DEBUG, logTag, msg);
	}

	public static void d(String msg) {
		print(Log.DEBUG, tag, msg);
	}

	public static void i(String msg) {
		print(Log.INFO, tag, msg);
	}

	public static void e(String msg) {
		print(Log.ERROR, tag, msg);
	}

	public static void e(String logTag, String msg) {
		print(Log.ERROR, logTag, msg);
	}

	/**
	 * The stack trace is appended after a newline in the same log entry.
	 */
	public static void e(String logTag, String msg, Throwable tr) {
		print(Log.ERROR, logTag, msg + '\n' + Log.getStackTraceString(tr));
	}

	public static void debug(String msg) {
		print(Log.DEBUG, tag, msg);
	}

	public static void error(String msg) {
		print(Log.ERROR, tag, msg);
	}

	public static void error(String logTag, String msg) {
		print(Log.ERROR, logTag, msg);
	}

	public static void logCommand(String command) {
		print(Log.DEBUG, tag, "command: " + command);
	}

	public static void logValue(String value) {
		print(Log.DEBUG, tag, value);
	}

	public static void logEvent(String event) {
		print(Log.INFO, tag, event);
	}

	public static void logMessage(String msg) {
		print(Log.DEBUG, tag, msg);
	}

	public static void logCount(int count) {
		print(Log.DEBUG, tag, "count: " + count);
	}

	public static void logVideoUrl(String url) {
		print(Log.DEBUG, tag, "video url: " + url);
	}

	public static void setSampleCount(int count) {
		print(Log.DEBUG, tag, "sample count: " + count);
	}

	public static void setSampleJson(String json) {
		print(Log.DEBUG, tag, "sample json: " + json);
	}
}
