/*
 * Runs the app's ffmpeg-backed tasks on real audio and video files and checks their output with
 * the system's ffmpeg and ffprobe. Each task starts from its constructor and reports through
 * Result, which serves as both the ffmpeg progress listener and the StatusCallback; await pumps
 * TestHost until any report arrives. Inputs are tones from Probe.tone in the test's temporary
 * folder, outputs are judged by duration, stream fields or mean loudness, and each test ends with
 * a missing input that must be reported as a failure.
 */
package com.my.peiyine.media.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.arthenica.mobileffmpeg.Config;
import com.my.peiyine.bl.ffmpeg.AudioConvertTask;
import com.my.peiyine.bl.ffmpeg.ConcatAudioTask;
import com.my.peiyine.bl.ffmpeg.SubtitleTask;
import com.my.peiyine.bl.ffmpeg.VolumeTask;
import com.my.peiyine.Probe;
import com.my.peiyine.TestHost;
import com.my.peiyine.callback.listener.StatusCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ffmpeg jobs through the tasks FfmpgeCMD starts, run by Debian's ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class FfmpegJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What a task reported: its return code, or the status callback's success/failure text. */
    static class Result implements FfmpgeCMD.FfmpegProgressListener, StatusCallback {
        /**
         * A run is expected to set one of these: ffmpeg-listener tasks set returnCode,
         * StatusCallback tasks set success or failure.
         */
        Integer returnCode;
        String success;
        String failure;

        @Override public void onProgress(int time) { }
        @Override public void onResult(int code, long executionId) { returnCode = code; }
        @Override public void onSuccess(String code) { success = code; }
        @Override public void onFailed(String code) { failure = code; }
        /**
         * The two-argument form keeps the message, not the code, so failure holds readable text
         * such as the one the pause test compares.
         */
        @Override public void onFailed(String code, String message) { failure = message; }

        boolean done() {
            return returnCode != null || success != null || failure != null;
        }
    }

    static Result await(Result result) throws InterruptedException {
        // Allows up to 60 s because the tasks do real encoding.
        TestHost.runUntil(result::done, 60000);
        return result;
    }

    static String run(String... command) throws Exception {
        // Stderr, where ffmpeg writes its log, is merged into stdout, and all of it is read before
        // waitFor so a full pipe cannot stall the process.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
        }
        // A nonzero exit fails the test with the tool's output as the message.
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }

    File tone(String name, double seconds) throws Exception {
        return Probe.tone(tmp.getRoot(), name, seconds);
    }

    static String probe(File f, String entries) throws Exception {
        // default=nw=1:nk=1 prints bare values one per line in the order requested, e.g. mp3,
        // 16000 and 2 on three lines.
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", f.getPath()).trim();
    }

    static double duration(File f) throws Exception {
        return Double.parseDouble(probe(f, "format=duration"));
    }

    static double meanVolume(File f) throws Exception {
        String out = run("ffmpeg", "-v", "info", "-i", f.getPath(), "-af", "volumedetect", "-f", "null", "-");
        // Takes the text between mean_volume: (12 characters) and the next " dB" in volumedetect's
        // log, e.g. -20.5 from mean_volume: -20.5 dB.
        String v = out.substring(out.indexOf("mean_volume:") + 12, out.indexOf(" dB", out.indexOf("mean_volume:"))).trim();
        return Double.parseDouble(v);
    }

    String missing() {
        // A temp-folder path that is never created, used for the failure cases.
        return new File(tmp.getRoot(), "missing.mp3").getPath();
    }

    @Test
    public void cutKeepsTheSpanBetweenStartAndEnd() throws Exception {
        File in = tone("in.wav", 5), out = new File(tmp.getRoot(), "cut.mp3");
        Result r = new Result();
        // Start and end are milliseconds into the input, so 1000 to 3000 keeps 2 s of the 5 s tone
        // and 500 to 2000 keeps 1.5 s.
        new AudioTrimmer(in.getPath(), out.getPath(), 1000, 3000, r);
        assertEquals(Integer.valueOf(0), await(r).returnCode);
        assertEquals(2.0, duration(out), 0.1);

        File kept = new File(tmp.getRoot(), "kept.mp3");
        Result trimmed = new Result();
        new AudioTrimmer(in.getPath(), kept.getPath(), 500, 2000, trimmed);
        assertEquals(Integer.valueOf(0), await(trimmed).returnCode);
        assertEquals(1.5, duration(kept), 0.1);

        Result failed = new Result();
        new AudioTrimmer(missing(), out.getPath(), 0, 1000, failed);
        assertNotEquals(Integer.valueOf(0), await(failed).returnCode);
    }

    @Test
    public void joinPutsTheFilesEndToEnd() throws Exception {
        File a = tone("a.wav", 1), b = tone("b.wav", 2), c = tone("c.wav", 1);
        File out = new File(tmp.getRoot(), "joined.mp3");
        Result r = new Result();
        // The tones last 1, 2 and 1 s, so the joined file must last 4 s.
        new AudioConcat(new ArrayList<>(Arrays.asList(a.getPath(), b.getPath(), c.getPath())), out.getPath(), r);
        assertNotNull(await(r).success);
        assertEquals(4.0, duration(out), 0.15);

        File joined = new File(tmp.getRoot(), "joined2.mp3");
        Result concat = new Result();
        // ConcatAudioTask takes its inputs as one pipe-separated string; a and b give 1 s plus 2
        // s.
        new ConcatAudioTask(a.getPath() + "|" + b.getPath(), joined.getPath(), concat);
        assertNotNull(await(concat).success);
        assertEquals(3.0, duration(joined), 0.15);

        File appended = new File(tmp.getRoot(), "appended.mp3");
        Result append = new Result();
        // AudioConcatTask joins the two given files, again 1 s plus 2 s.
        new AudioConcatTask(a.getPath(), b.getPath(), "1.0", appended.getPath(), append);
        assertEquals(Integer.valueOf(0), await(append).returnCode);
        assertEquals(3.0, duration(appended), 0.15);

        Result failed = new Result();
        new AudioConcat(new ArrayList<>(Arrays.asList(a.getPath(), missing())), out.getPath(), failed);
        assertNotNull(await(failed).failure);
    }

    @Test
    public void volumeTaskScalesTheLoudness() throws Exception {
        File in = tone("in.wav", 2), out = new File(tmp.getRoot(), "quiet.mp3");
        Result r = new Result();
        new VolumeTask(in.getPath(), out.getPath(), "0.25", r);
        assertEquals(Integer.valueOf(0), await(r).returnCode);
        // A factor of 0.25 is 20·log10(0.25), about -12.04 dB, so the mean volume must drop by
        // about 12 dB, within 1 dB.
        assertEquals(meanVolume(in) - 12, meanVolume(out), 1.0);

        Result failed = new Result();
        new VolumeTask(missing(), out.getPath(), "0.5", failed);
        assertNotEquals(Integer.valueOf(0), await(failed).returnCode);
    }

    @Test
    public void loopMixLoopsTheMusicUnderTheVoiceAtEachVolume() throws Exception {
        File bgm = tone("bgm.wav", 1), voice = tone("voice.wav", 2);
        File out = new File(tmp.getRoot(), "mix.mp3");
        Result r = new Result();
        // The 4 s output is longer than both the 1 s music and the 2 s voice, so the music has to
        // repeat to fill it.
        new AudioLoopMixTask(bgm.getPath(), voice.getPath(), "1.0", "0.1", 0, 4, out.getPath(), r);
        assertEquals(Integer.valueOf(0), await(r).returnCode);
        assertEquals(4.0, duration(out), 0.15);
        // The music alone plays from second 2 on, at its own (low) volume.
        File tail = new File(tmp.getRoot(), "tail.wav");
        // Cuts one second starting at 2.5 s, after the 2 s voice has ended.
        run("ffmpeg", "-v", "error", "-ss", "2.5", "-i", out.getPath(), "-t", "1", tail.getPath());
        // The only factor below 1.0 passed is 0.1, about -20 dB, so a bound 15 dB under the source
        // music leaves room for mp3 coding.
        assertTrue(meanVolume(tail) < meanVolume(bgm) - 15);

        Result failed = new Result();
        new AudioLoopMixTask(missing(), voice.getPath(), "1.0", "1.0", 0, 4, out.getPath(), failed);
        assertNotEquals(Integer.valueOf(0), await(failed).returnCode);
    }

    @Test
    public void convertMakesAnMp3() throws Exception {
        File in = tone("in.wav", 1), out = new File(tmp.getRoot(), "out.mp3");
        Result r = new Result();
        new Mp3ConvertTask(in.getPath(), out.getPath(), r);
        assertNotNull(await(r).success);
        // Mp3ConvertTask must give 16 kHz stereo mp3.
        assertEquals("mp3\n16000\n2", probe(out, "stream=codec_name,sample_rate,channels"));

        File mono = new File(tmp.getRoot(), "mono.mp3");
        Result converted = new Result();
        // The "standard" mode gives 16 kHz mono and "quality" 44.1 kHz stereo.
        new AudioConvertTask("standard", in.getPath(), mono.getPath(), converted);
        assertEquals(Integer.valueOf(0), await(converted).returnCode);
        assertEquals("mp3\n16000\n1", probe(mono, "stream=codec_name,sample_rate,channels"));

        File quality = new File(tmp.getRoot(), "quality.mp3");
        Result q = new Result();
        new AudioConvertTask("quality", in.getPath(), quality.getPath(), q);
        assertEquals(Integer.valueOf(0), await(q).returnCode);
        assertEquals("mp3\n44100\n2", probe(quality, "stream=codec_name,sample_rate,channels"));

        Result failed = new Result();
        new Mp3ConvertTask(missing(), out.getPath(), failed);
        assertNotNull(await(failed).failure);
    }

    @Test
    public void pcmBothWays() throws Exception {
        File in = tone("in.wav", 2), pcm = new File(tmp.getRoot(), "temp.pcm");
        Result r = new Result();
        new PcmConverter(in.getPath(), pcm.getPath(), r);
        assertEquals(Integer.valueOf(0), await(r).returnCode);
        // Raw PCM has no header, so its size is sample data alone: 64000 bytes over 2 s is 32000
        // bytes per second in whatever format PcmConverter writes.
        assertEquals(64000, pcm.length());

        File mp3 = new File(tmp.getRoot(), "back.mp3");
        Result back = new Result();
        // RawPcmConverter must read the same raw format, or neither the 2 s duration nor the
        // loudness would come back.
        new RawPcmConverter(pcm.getPath(), mp3.getPath(), back);
        assertEquals(Integer.valueOf(0), await(back).returnCode);
        assertEquals(2.0, duration(mp3), 0.1);
        assertEquals(meanVolume(in), meanVolume(mp3), 1.5);

        Result failed = new Result();
        new PcmConverter(missing(), pcm.getPath(), failed);
        assertNotEquals(Integer.valueOf(0), await(failed).returnCode);
    }

    // J1, J49, J71: the font registered at boot as "font2" draws the Chinese, the letters and the digits
    @Test
    public void subtitlesAreBurntIntoTheVideo() throws Exception {
        File image = new File(tmp.getRoot(), "face.png");
        // A plain white still frame, so any drawn subtitle text changes the pixels.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=white:s=320x240", "-frames:v", "1", image.getPath());
        File audio = tone("voice.mp3", 2), video = new File(tmp.getRoot(), "video.mp4");
        // -loop 1 repeats the image and -shortest stops at the end of the 2 s audio, giving a 2 s
        // H.264 video.
        run("ffmpeg", "-v", "error", "-loop", "1", "-i", image.getPath(), "-i", audio.getPath(), "-c:v", "libx264",
                "-pix_fmt", "yuv420p", "-shortest", video.getPath());

        File srt = new File(tmp.getRoot(), "sub.srt");
        // One cue over the whole 2 s mixes Chinese, Latin letters and digits, so a font lacking
        // any of them shows up in the log.
        Files.write(srt.toPath(), "1\n00:00:00,000 --> 00:00:02,000\n字幕WW 2026\n".getBytes("UTF-8"));
        File out = new File(tmp.getRoot(), "subtitled.mp4");
        Result r = new Result();
        new SubtitleTask(video.getPath(), srt.getPath(), out.getPath(), r);
        assertNotNull(await(r).success);
        // The log of the last mobile-ffmpeg command must show font2 resolved to the copy in the
        // cache dir, with no missing font and no glyph without fallback.
        String log = Config.getLastCommandOutput();
        File font = new File(RuntimeEnvironment.getApplication().getCacheDir(), "font2");
        assertTrue(log, log.contains("(font2, 400, 0) -> " + font.getPath() + ","));
        assertFalse(log, log.contains("not found"));
        assertFalse(log, log.contains("failed to find any fallback with glyph"));
        // Grey frames at 1 s must differ between input and output, proving text was drawn.
        assertFalse(Arrays.equals(frame(video), frame(out)));

        Result failed = new Result();
        new SubtitleTask(missing(), srt.getPath(), out.getPath(), failed);
        assertNotNull(await(failed).failure);
    }

    static byte[] frame(File video) throws Exception {
        File png = File.createTempFile("frame", ".png");
        // -y is needed because createTempFile has already created the file.
        run("ffmpeg", "-v", "error", "-y", "-ss", "1", "-i", video.getPath(), "-frames:v", "1", "-vf", "format=gray", png.getPath());
        return Files.readAllBytes(png.toPath());
    }

    @Test
    public void silenceOfTheGivenLength() throws Exception {
        File out = new File(tmp.getRoot(), "silence.mp3");
        // SilenceGenerator takes no callback, so the file must be complete when its constructor
        // returns.
        new SilenceGenerator(out.getPath(), 1.5f);
        assertEquals(1.5, duration(out), 0.1);
        assertEquals("44100\n2", probe(out, "stream=sample_rate,channels"));
        // A mean below -80 dB means the file holds silence, not a quiet tone.
        assertTrue(meanVolume(out) < -80);
    }

    @Test
    public void mediaInfoTaskRunsTheGivenArguments() throws Exception {
        File in = tone("in.wav", 1), out = new File(tmp.getRoot(), "8k.wav");
        Result r = new Result();
        // The second argument is an ffmpeg option string applied to the input, with the output
        // path quoted inside it.
        new MediaInfoTask(in.getPath(), "-ar 8000 -y \"" + out.getPath() + "\"", r);
        assertEquals(Integer.valueOf(0), await(r).returnCode);
        assertEquals("8000", probe(out, "stream=sample_rate"));

        Result failed = new Result();
        new MediaInfoTask(missing(), "-y \"" + out.getPath() + "\"", failed);
        assertNotEquals(Integer.valueOf(0), await(failed).returnCode);
    }

    @Test
    public void shortenPausesMakesTheAudioShorter() throws Exception {
        File a = tone("a.wav", 1), b = tone("b.wav", 1), gap = new File(tmp.getRoot(), "gap.wav");
        // 2 s of mono silence at 44.1 kHz forms the pause between the two tones.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "2", gap.getPath());
        File in = new File(tmp.getRoot(), "speech.wav");
        // The concat filter joins tone, gap and tone into 4 s of audio.
        run("ffmpeg", "-v", "error", "-i", a.getPath(), "-i", gap.getPath(), "-i", b.getPath(), "-filter_complex",
                "[0][1][2]concat=n=3:v=0:a=1", in.getPath());
        File out = new File(tmp.getRoot(), "short.mp3");
        Result r = new Result();
        new SilenceRemover(in.getPath(), out.getPath(), "300", r);
        assertNotNull(await(r).success);
        // both tones stay; the 2 s pause shrinks to a few hundred ms
        assertEquals(2.15, duration(out), 0.25);

        Result failed = new Result();
        new SilenceRemover(missing(), out.getPath(), "300", failed);
        // A failure reports this exact text through onFailed.
        assertEquals("缩短停顿失败", await(failed).failure);
    }
}
