/*
 * Builds an SRT subtitle file from a script. It treats pause markers as LrcWriter does, reduces
 * emphasis matches to one character, and cuts the text into chunks of at most 25 length units.
 * Each cue ends at a time proportional to its position in the pause-free text, plus extra time
 * accumulated from pauses, short punctuated chunks and parentheses. Each cue starts where the
 * previous written cue ended. The numbered cues are written as UTF-8 to path, and the pause-free
 * text to path + "22.txt".
 */
package app.subtitle;

import android.annotation.SuppressLint;

import com.my.utils.strings.StringUtil;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import SharedPrefs.Keeper.MessageUtils.TimeFormatter;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class SrtWriter {

	// 每条字幕最多取25个长度单位
	private static int clampLength(String text, int start)
	{
		return (int)Math.min(StringUtil.getLength(text.substring(start, text.length())), 25L);
	}

	@SuppressLint("DefaultLocale")
	private static String formatTime(double timeMs)
	{
		// The fraction is dropped. For example, 3723456.7 gives 01:02:03,456.
		int totalMs = (int) timeMs;
		int ms = totalMs % 1000;
		int totalSeconds = totalMs / 1000;
		int seconds = totalSeconds % 60;
		int totalMinutes = totalSeconds / 60;
		int minutes = totalMinutes % 60;
		int hours = totalMinutes / 60;
		// Renders hours, minutes, seconds and milliseconds, with the comma separator that SRT
		// uses.
		String str = String.format("%02d:%02d:%02d,%03d", hours, minutes, seconds, ms);
		return str;
	}

	public static void writeSrt(String path, int repeatCount, float startSec, float intervalSec, float endSec, String text, double durationMs)
	{
		List entries = new ArrayList();
		text = text.replace("\r\n", ",").replace("\n",",");
		Matcher pauseMatcher = TimeFormatter.pauseMatcher(text);
		// 去掉停顿标记后的文本，用于按长度分配时长
		String srtPauseCol = text;
		while (pauseMatcher.find()) {
			durationMs -= (Double.parseDouble(pauseMatcher.group(1)) * 1000.0D);
			// In a replacement string "\\*" yields a literal "*", so the marker becomes "*N秒*".
			text = text.replaceFirst("\\[" + pauseMatcher.group(1) + "秒\\]", "\\*" + pauseMatcher.group(1) + "秒\\*");
			srtPauseCol = srtPauseCol.replaceFirst("\\[" + pauseMatcher.group(1) + "秒\\]", "");
		}
		Matcher srtEmphasisMatcher = TimeFormatter.emphasisMatcher(text);
		while (srtEmphasisMatcher.find()) {
			String srtEmphasis = srtEmphasisMatcher.group();
			// The match is replaced everywhere by its second character in both texts, keeping
			// their lengths in step.
			text = text.replace(srtEmphasis, srtEmphasis.substring(1, 2));
			srtPauseCol = srtPauseCol.replace(srtEmphasis, srtEmphasis.substring(1, 2));
		}
		float offsetMs = startSec * 1000.0F;
		double passMs = (durationMs - (repeatCount - 1) * intervalSec * 1000.0F - offsetMs - endSec * 1000.0F) / repeatCount;
		// The first cue starts at zero. Later cues, including the first one of each new pass,
		// start at the end of the previous written cue.
		String strStart = "00:00:00,000";
		// Shared by all chunks and passes and never reset, so every addition delays all later
		// cues.
		int extraMs = 0;
		int end, sigleCharNum = 0;
		for (int i = repeatCount - 1; i >= 0; i--) {
			int start = 0;
			sigleCharNum = 0;
			for (;;)
			{
				end = start + clampLength(text, start);
				String srtTmp = text.substring(start, end);
				Matcher srtStarMatcher = TimeFormatter.starMatcher(srtTmp);
				while (srtStarMatcher.find()) {
					extraMs = (int)(extraMs + Double.parseDouble(srtStarMatcher.group(1)) * 1000.0D);
					String prefix = "\\*" + srtStarMatcher.group(1) + "秒\\*";
					// The regex string holds two backslashes, so its length minus 2 is the
					// marker's length. For example, "*1.5秒*" counts 6.
					sigleCharNum += prefix.length() - 2;
					srtTmp = srtTmp.replaceFirst(prefix, "");
				}
				// A chunk that is only a comma yields no cue and just advances start.
				if (",".equals(srtTmp)) {
					start = end;
				} else {
					// 以标点结尾的短句多停留一些时间
					if ((!StringUtil.isEmpty(srtTmp)) && (srtTmp.length() < 5) && (srtTmp.length() > 1) && (srtTmp.matches(".*[.,;:!?\u3002\uff0c\uff1b\uff1a\uff01\uff1f]$"))) {
						// Adds 40 ms per character short of 5 for chunks of 2 to 4 characters, so
						// a 3-character chunk adds 80 ms.
						extraMs += (5 - srtTmp.length()) * 40;
					}
					Matcher srtParenthesisMatcher = TimeFormatter.parenthesisMatcher(srtTmp);
					if (srtParenthesisMatcher.find()) {
						extraMs += 800;
					}
					// end less the marker characters is this chunk's end in srtPauseCol. For
					// example, 50 − 6 = 44 of 88 with passMs 13000, offset 2000 and extra 800
					// gives 9300 ms.
					double d1Len = (double)(end - sigleCharNum);
					double srtTmpPer = d1Len / srtPauseCol.length();
					double endMs = srtTmpPer * passMs + offsetMs + extraMs;
					String cleanText = StringUtil.clean(srtTmp);
					// An empty cleaned chunk writes no cue and leaves strStart where it was.
					if (!StringUtil.isEmpty(cleanText)) {
						String entry = String.format("%s --> %s\n%s", new Object[] { strStart, formatTime(endMs), cleanText });
						strStart = formatTime(endMs);
						entries.add(entry);
					}
					if (end + 1 > text.length()) {
						break;
					}
					start = end;
				}
			}
			if (i > 0) {
				// Moves to the next pass by one gap plus one pass length. This is skipped after
				// the last pass.
				offsetMs = (float) (offsetMs + (intervalSec * 1000.0F + passMs));
			}
		}

		try {
			OutputStreamWriter srtWriter = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);

			int number = 0;
			// number serves as both the 1-based cue number and the next index.
			for (int index = 0; index < entries.size(); index = number) {
				number = index + 1;
				srtWriter.write(number + "");
				srtWriter.write("\n");
				srtWriter.write((String)entries.get(index));
				srtWriter.write("\n\n");
			}
			OutputStreamWriter txtWriter = new OutputStreamWriter(new FileOutputStream(path+"22.txt"), StandardCharsets.UTF_8);
			txtWriter.write(srtPauseCol);
			txtWriter.close();
			srtWriter.close();
			DebugLogger.log("dddd::"+path);
		} catch (Exception e) {
			// A failure is only printed; the caller is not told.
			e.printStackTrace();

		}
	}
}
