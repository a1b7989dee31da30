/*
 * Runs online synthesis end to end. Each call to synthesize sets the voice in SettingsStore,
 * registers a fresh Result as listener on SynthesizerManage and starts a new TTSData. It then
 * polls until either the end or the failure callback has fired. Output MP3 lengths are measured
 * with an external ffprobe process, so ffprobe must be on the PATH. The first test also covers
 * frame splitting, subtitles and reuse with the server down. The second covers the two quota
 * refusal codes.
 */
package com.my.peiyine.bl.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.my.peiyine.TestHost;
import com.my.peiyine.bl.bizinterface.ThirdPartyLogin;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Online synthesis (J14): SynthesizerManage's WebSynthesizer against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebSynthesizerTest {

    /** What the synthesizer reported to the screen. */
    static class Result implements BaseSynthesizer.SynthesizerManageListener {
        /**
         * Stays null until onSynthesizeEnd fires. Together with failed, it is the signal the
         * polling in synthesize waits for.
         */
        Integer status;
        String message;
        String failed;
        /**
         * Frame indices from onSynthesizeFlameEnd, in the order they were reported. An index of 1
         * shows that a text was spoken in more than one frame.
         */
        final List<Integer> frames = new ArrayList<>();
        /**
         * Last buffer progress reported. A completed short synthesis is expected to end at 100.
         */
        int progress;

        @Override public void onSynthesizePlaying() { }
        @Override public void onSynthesizePause() { }
        @Override public void onSynthesizeBufferProgress(int p) { progress = p; }
        @Override public void onSynthesizePlayProgress(int p) { }
        @Override public void onSynthesizeRange(int start, int end) { }
        @Override public void onSynthesizeFile(TTSData data, int p) { }
        @Override public void onSynthesizeCombine(int position) { }
        @Override public void onSynthesizeEnd(int s, String m) { status = s; message = m; }
        @Override public void onSynthesizeFlameEnd(int frame, String fileName) { frames.add(frame); }
        @Override public void onSynthesizeFailed(String code) { failed = code; }
    }

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        CommonUtils.createAppDirs();
    }

    /**
     * Kept after synthesize returns so the test can build the subtitle file name from its
     * filetime.
     */
    TTSData data;

    Result synthesize(String voiceId, String voiceName, String text) throws Exception {
        SettingsStore.getInstance().setVoicePersonId(voiceId);
        SettingsStore.getInstance().setVoicePersonName(voiceName);
        // The same listener slot is set on every call, so only the newest Result receives
        // callbacks.
        SynthesizerManage manage = SynthesizerManage.instance(RuntimeEnvironment.getApplication());
        final Result result = new Result();
        manage.setSynthesizerManageListener(result);
        data = new TTSData();
        data.text = text;
        // The current time in milliseconds gives each run its own filetime, which also names the
        // subtitle file.
        data.filetime = String.valueOf(System.currentTimeMillis());
        manage.start(data);
        // The limit is 120000 ms because a long text is fetched frame by frame before the end
        // callback.
        TestHost.runUntil(() -> result.status != null || result.failed != null, 120000);
        return result;
    }

    /**
     * ffprobe is asked for the format duration only, without key names, so its first output line
     * is a number of seconds. stderr is merged in, and the zero exit code is asserted before
     * parsing.
     */
    static double seconds(String mp3) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", mp3).redirectErrorStream(true).start();
        String out;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            out = r.readLine();
        }
        assertEquals(0, p.waitFor());
        return Double.parseDouble(out.trim());
    }

    static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(s);
        return sb.toString();
    }

    // J14
    @Test
    public void shortAndLongTextGiveSpokenMp3AndSameTextIsReusedOffline() throws Exception {
        Result one = synthesize("1", "晓晓", "今天天气很好，我们去公园散步吧。");
        // On success, message carries the MP3 path, so it doubles as the assertion message and as
        // the file to measure.
        assertEquals(one.message, Integer.valueOf(BaseSynthesizer.STATUS_OK), one.status);
        assertNull(one.failed);
        assertEquals(100, one.progress);
        double shortSeconds = seconds(one.message);
        assertTrue("short speech " + shortSeconds, shortSeconds > 1);

        // over 300 characters: split by the server (1012), each frame fetched (1014) and joined (1017);
        // with subtitles on, the subtitle file lands in voicedata
        SettingsStore.getInstance().setIsSrt("1");
        // The sentence is repeated 8 times, giving well over 300 characters. The check on the next
        // line keeps that condition true if the sentence is edited.
        String text = repeat("春天来了，小草从地里探出头来，柳树发出了嫩绿的新芽，孩子们在田野里放风筝，处处充满了生机。", 8);
        assertTrue(text.length() > 300);
        Result many = synthesize("1", "晓晓", text);
        assertEquals(many.message, Integer.valueOf(BaseSynthesizer.STATUS_OK), many.status);
        assertTrue("later frames reported " + many.frames, many.frames.contains(1));
        File mp3 = new File(many.message);
        assertTrue(mp3.getPath(), mp3.length() > 1000);
        double longSeconds = seconds(mp3.getPath());
        // Eight repeats of a much longer sentence should run more than five times as long as the
        // short text. This guards against only the first frame being kept.
        assertTrue(shortSeconds + " < " + longSeconds, longSeconds > 5 * shortSeconds);
        File lrc = new File(StoragePaths.voiceDataDirPath(), data.filetime + "lrc.lrc");
        // The subtitle file may appear after the end callback, so it gets its own wait of up to
        // 10000 ms.
        TestHost.runUntil(lrc::exists, 10000);
        // Subtitles are switched off again so later syntheses in this process do not write
        // subtitle files.
        SettingsStore.getInstance().setIsSrt("0");

        // the same text again comes from the frames and file already synthesized, with no server
        TestHost.withServerDown(() -> {
            Result again = synthesize("1", "晓晓", text);
            assertEquals(again.message, Integer.valueOf(BaseSynthesizer.STATUS_OK), again.status);
            // The reused file must have the same length as the first synthesis, within 0.01
            // seconds.
            assertEquals(longSeconds, seconds(again.message), 0.01);
        });
    }

    // J14: quota refusals reach the failure callback: a gold (SVIP) voice for a non-member past the
    // trial characters (one frame, 1001), and a signed-in non-member over the day's characters (frames, 1014)
    @Test
    public void quotaRefusalsReachFailureCallback() throws Exception {
        // Voice id 4 is the gold voice. The refusal code arrives both through onSynthesizeFailed
        // and as the status of onSynthesizeEnd.
        Result gold = synthesize("4", "晓甜", "这是一段超过试听字数的文字，非会员用金牌主播合成时，服务端会拒绝并返回本月金牌字符已用尽。");
        assertEquals("100055", gold.failed);
        assertEquals(Integer.valueOf(100055), gold.status);

        // 138 followed by 10000000 plus up to 89999998, giving an 11-digit number, so each run
        // signs in a newly made phone account.
        final String phone = "138" + (10000000 + (int) (Math.random() * 89999999));
        final String[] login = {null};
        new ThirdPartyLogin(RuntimeEnvironment.getApplication()).login(new ThirdPartyLogin.LoginCallback() {
            @Override public void onSuccess(String hint) { login[0] = "ok"; }
            @Override public void onFailed(String error) { login[0] = error; }
        }, "SMS", phone, phone + "peiyine", phone, "", "", phone, "", "", "", phone);
        TestHost.runUntil(() -> login[0] != null, 10000);
        assertEquals("ok", login[0]);
        try {
            // 310 repeats of a 10-character phrase give 3100 characters, enough to run past the
            // day's limit over several frames.
            Result daily = synthesize("2", "云健", repeat("春天来了，小草发芽，", 310));
            assertEquals("100046", daily.failed);
            // This refusal comes mid-way: no end callback fires, but frames were already reported
            // before it.
            assertNull(daily.status);
            assertFalse("refused after the day's characters were spoken", daily.frames.isEmpty());
        } finally {
            // The session is cleared in finally so later tests start signed out.
            UserSession.getInstance().clear();
        }
    }
}
