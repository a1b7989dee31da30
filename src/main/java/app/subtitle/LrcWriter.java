/*
 * Turns a script into LRC lyric files. Newlines become commas. Each pause marker "[N秒]" has its
 * seconds taken out of the duration and is rewritten as "*N秒*". The text is then cut into pieces
 * whose size comes from StringUtil.getLength, and each piece is stamped with a time proportional
 * to its position in the text plus the pauses passed so far. writeLrc does one pass;
 * writeLrcShifted lays the text out over repeatCount passes with lead-in, gap and tail times.
 * formatLrcTime renders each stamp.
 */
package app.subtitle;

import com.my.utils.strings.StringUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import SharedPrefs.Keeper.MessageUtils.TimeFormatter;

public class LrcWriter
{
	public static void writeLrc(String path, String text, double durationMs)
	{
		List entries = new ArrayList();
		// Line breaks become commas, so the whole script is one line and each break still counts
		// as a character.
		text = text.replace("\r\n", ",").replace("\n", ",");
		Matcher pauseMatcher = TimeFormatter.pauseMatcher(text);
		while (pauseMatcher.find())
		{
			// The pause length is taken out of the time shared by the characters. For example,
			// 10000 ms with "[1.5秒]" leaves 8500 ms.
			durationMs -= (Double.parseDouble(pauseMatcher.group(1)) * 1000.0D);
			text = text.replaceFirst("\\[" + pauseMatcher.group(1) + "秒\\]", "*" + pauseMatcher.group(1) + "秒*");
		}
		// Starts at 2000 ms and gains every pause met. It is never reset, so each pause shifts all
		// later lines.
		int timeMs = 2000;
		int start = 0;

		while (true)
		{
			// The step is the StringUtil length of the rest of the text from start, so the piece
			// size depends on that measure.
			int end = textLength(text, start) + start;
			String line = text.substring(start, end);
			Matcher starMatcher = TimeFormatter.starMatcher(line);
			int starChars = 0;
			while (starMatcher.find())
			{
				timeMs = (int)(timeMs + Double.parseDouble(starMatcher.group(1)) * 1000.0D);
				// Each marker's two asterisks are counted so that k moves back past them. For
				// example, start 20 with one marker gives k 18.
				starChars += 2;
				line = line.replaceFirst("\\*" + starMatcher.group(1) + "秒\\*", "");
			}
			int k = start - starChars;
			// With k 18, a text length of 90, a duration of 9000 and timeMs 2000, this gives 0.2 ×
			// 9000 + 2000 = 3800 ms.
			double lineTimeMs = (double) k / text.length() * durationMs + timeMs;
			String entry = String.format("[%s]%s", new Object[] { formatLrcTime(lineTimeMs), line });
			entries.add(entry);

			// Stops once end reaches the last character of the text.
			if (end + 1 > text.length())
			{
				break;
			}
			start = end;
		}
		try
		{
			// Entries are written straight to fileWriter, one per line, in the platform default
			// charset. Any exception is ignored, so the caller gets no signal of failure.
			FileWriter fileWriter = new FileWriter(path);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			for (int m = 0; m < entries.size(); m++)
			{
				fileWriter.write((String)entries.get(m));
				fileWriter.write("\n");
			}
			bufferedWriter.close();
			fileWriter.close();
		}
		catch (Exception e) {}
	}

	private static String formatLrcTime(double timeMs) {
		int totalMs = (int) timeMs;
		// ms / 10 below truncates to hundredths, so 456 ms shows as 45.
		int ms = totalMs % 1000;
		int totalSeconds = totalMs / 1000;
		int seconds = totalSeconds % 60;
		int totalMinutes = totalSeconds / 60;
		int minutes = totalMinutes % 60;
		int hours = totalMinutes / 60;

		// 3723456 ms gives "01:02:03.45", and 83456 ms gives "01:23.45" (hundredths, as LRC reads them).
		if (hours > 0) {
			return String.format("%s:%s:%s.%s",
					hours < 10 ? String.format("0%d", hours) : String.format("%d", hours),
					minutes < 10 ? String.format("0%d", minutes) : String.format("%d", minutes),
					seconds < 10 ? String.format("0%d", seconds) : String.format("%d", seconds),
					String.format("%02d", ms / 10));
		} else {
			// 不足一小时时省略小时部分
			return String.format("%s:%s.%s",
					minutes < 10 ? String.format("0%d", minutes) : String.format("%d", minutes),
					seconds < 10 ? String.format("0%d", seconds) : String.format("%d", seconds),
					String.format("%02d", ms / 10));
		}
	}
	private static int textLength(String text,int start)
	{
		// Measures the text from start to the end with StringUtil.getLength and narrows the result
		// to int.
		return (int)StringUtil.getLength(text.substring(start, text.length()));
	}
	/**
	 * timeMs is a starting offset added to every stamp. startSec, intervalSec and endSec are the
	 * lead-in, the gap between passes and the tail, all in seconds.
	 */
	public static void writeLrcShifted(String path, int timeMs, int repeatCount, float startSec, float intervalSec, float endSec, String text, double durationMs)
	{
		List entries = new ArrayList();
		text = text.replace("\r\n", ",").replace("\n", ",");
		// plainText has the pause markers removed entirely, so its length is the scale for
		// positions.
		String plainText = text;
		Matcher pauseMatcher = TimeFormatter.pauseMatcher(text);
		while (pauseMatcher.find())
		{
			durationMs -= (Double.parseDouble(pauseMatcher.group(1)) * 1000.0D);
			plainText = plainText.replaceFirst("\\[" + pauseMatcher.group(1) + "秒\\]", "");
			text = text.replaceFirst("\\[" + pauseMatcher.group(1) + "秒\\]", "*" + pauseMatcher.group(1) + "秒*");
		}
		float offsetMs = startSec * 1000.0F;
		// Splits what remains evenly across the passes. For example, 30000 ms with 2 passes, a 1 s
		// gap, a 2 s lead-in and a 1 s tail gives (30000 − 1000 − 2000 − 1000) / 2 = 13000 ms.
		double passMs = (durationMs - (repeatCount - 1) * intervalSec * 1000.0F - offsetMs - endSec * 1000.0F) / repeatCount;
		int pauseMs = 0;
		// i only decides whether the offset is advanced; every pass emits the same lines.
		for (int i = repeatCount - 1; i >= 0; i--)
		{
			int start = 0;
			// the length of the pause markers before start, so that start - starChars is a place in plainText
			int starChars = 0;
			for (;;) {
				int end = start + textLength(text, start);
				String line = text.substring(start, end);

				Matcher starMatcher = TimeFormatter.starMatcher(line);
				while (starMatcher.find()) {
					// timeMs is not reset between passes, so pauses from earlier passes also delay
					// later ones.
					timeMs = (int)(timeMs + Double.parseDouble(starMatcher.group(1)) * 1000.0D);
					line = line.replaceFirst("\\*" + starMatcher.group(1) + "秒\\*", "");
				}
				int k = plainText.length();
				// For example, position 30 of 60, passMs 13000, offset 2000, timeMs 0 and a
				// carried pauseMs of 80 give 6500 + 2000 + 0 + 80 = 8580.
				double lineTimeMs = Math.round((double)(start - starChars) / k * passMs + offsetMs + timeMs + pauseMs);
				// Adds the characters stripped from this piece, which are its pause markers.
				starChars += end - start - line.length();

				// 上一句的停顿顺延到下一句
				boolean bool = line.endsWith(",");
				if (bool) {
					// pauseMs is applied to the next line's time, not this one, and is reset to 0
					// when the line does not end with a comma.
					pauseMs = 80;
				} else {
					pauseMs = 0;
				}
				if ((line.contains("(")) || (line.contains("（")) || (line.contains("*")) || (line.contains("和"))) {
					// A line holding a half- or full-width "(", a leftover "*" or "和" adds 1019 ms
					// to the next line.
					pauseMs = pauseMs + 1019;
				}
				String cleanText = StringUtil.clean(line);
				// A line whose cleaned text is null gets no entry, but its markers and pauses
				// still count.
				if (cleanText != null) {
					String entry = String.format("[%s]%s", new Object[] { formatLrcTime(lineTimeMs), cleanText });
					entries.add(entry);
				}
				if (end + 1 > text.length()) {
					break;
				}
				start = end;
			}
			if (i > 0) {
				// Moves to the next pass by one gap plus one pass length. This is skipped after
				// the last pass.
				offsetMs = (float) (offsetMs + (intervalSec * 1000.0F + passMs));
			}
		}

		try
		{
			FileWriter fileWriter = new FileWriter(path);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			for (int k = 0; k < entries.size(); k++)
			{
				fileWriter.write((String)entries.get(k));
				fileWriter.write("\n");
			}
			bufferedWriter.close();
			fileWriter.close();
		}
		catch (Exception e) {}
	}
}
