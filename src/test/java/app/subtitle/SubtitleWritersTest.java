/*
 * Checks SrtWriter and LrcWriter output against exact expected files written to a temporary
 * folder.
 */
package app.subtitle;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J49 SRT and J50 LRC from a text with pause marks: one timed line a sentence, pauses shifting what follows. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleWritersTest {
    /**
     * Three sentences containing a 1 s and a 2 s pause mark; the marks are dropped from the
     * subtitle text.
     */
    static final String TEXT = "你好世界，今天[1秒]天气很好。我们[2秒]出去玩吧。";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void srtHasOneNumberedEntryASentenceEndingWithTheAudio() throws Exception {
        File srt = new File(tmp.getRoot(), "work.srt");
        SrtWriter.writeSrt(srt.getPath(), 1, 0, 0, 0, TEXT, 13000);
        // The times match 10000 ms of speech (13000 minus 3000 ms of pauses) shared over 19
        // characters, punctuation included. 5/19 gives 2631; 7/19 adds 3684, plus the 1000 ms
        // pause, for 7315; the last entry ends at 13000.
        assertEquals("1\n00:00:00,000 --> 00:00:02,631\n你好世界\n\n"
                        + "2\n00:00:02,631 --> 00:00:07,315\n今天天气很好\n\n"
                        + "3\n00:00:07,315 --> 00:00:13,000\n我们出去玩吧\n\n",
                new String(Files.readAllBytes(srt.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void srtRepeatsTheTextForEachPass() throws Exception {
        File srt = new File(tmp.getRoot(), "twice.srt");
        SrtWriter.writeSrt(srt.getPath(), 2, 0, 1, 0, "一二三四五。六七八九十。", 21000);
        // Each pass repeats both sentences in 5000 ms entries, except the second pass's first
        // entry, which runs 6000 ms, bringing the total to 21000.
        assertEquals("1\n00:00:00,000 --> 00:00:05,000\n一二三四五\n\n"
                        + "2\n00:00:05,000 --> 00:00:10,000\n六七八九十\n\n"
                        + "3\n00:00:10,000 --> 00:00:16,000\n一二三四五\n\n"
                        + "4\n00:00:16,000 --> 00:00:21,000\n六七八九十\n\n",
                new String(Files.readAllBytes(srt.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void lrcLinesStartAtTheirShareOfTheTextPlusThePausesBefore() throws Exception {
        File lrc = new File(tmp.getRoot(), "work.lrc");
        LrcWriter.writeLrcShifted(lrc.getPath(), 0, 1, 0, 0, 0, TEXT, 13000);
        // Start times add the pauses up to and within each sentence: 2631 + 1000 = 3631 and 6315 +
        // 3000 = 9315, written in hundredths of a second.
        assertEquals("[00:00.00]你好世界\n[00:03.63]今天天气很好\n[00:09.31]我们出去玩吧\n",
                new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
    }
}
