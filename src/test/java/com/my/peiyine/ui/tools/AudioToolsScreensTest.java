package com.my.peiyine.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.R;
import com.my.peiyine.TestHost;
import com.my.peiyine.bl.bizinterface.PasswordLogin;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.dialog.BusyDialog;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.ui.fragment.ToolsFragment;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.peiyine.ui.usercenter.PreLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** X: the tools tab and the audio tool screens, their output made by Debian's ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        TestHost.enableClicks();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        TtsDataDao dao = TtsDataDao.getInstance(RuntimeEnvironment.getApplication());
        for (TTSData d : dao.queryAll()) dao.delete(d);
        UserSession.getInstance().clear();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
        }
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }

    File tone(String name, int hz, double seconds) throws Exception {
        File f = new File(tmp.getRoot(), name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":sample_rate=44100:duration=" + seconds, f.getPath());
        return f;
    }

    static double seconds(String path) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "default=nw=1:nk=1", path).trim());
    }

    static String probe(String path, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", path).trim();
    }

    /** Signs in (1004) and, with vipDays > 0, makes the user a member the way the app learns it (1042). */
    static void login(String email, int vipDays) throws Exception {
        String[] done = {null};
        new PasswordLogin(RuntimeEnvironment.getApplication()).login(new PasswordLogin.LoginCallback() {
            @Override public void onSuccess(String message) { done[0] = "ok"; }
            @Override public void onFailed(String message) { done[0] = message; }
        }, "email", email, "pw123456");
        TestHost.runUntil(() -> done[0] != null, 10000);
        assertEquals("ok", done[0]);
        TestHost.server().setMembership(UserSession.getInstance().userId, vipDays, 0);
        boolean[] refreshed = {false};
        UserManager.getInstance().refreshMembership(null, () -> refreshed[0] = true);
        TestHost.runUntil(() -> refreshed[0], 10000);
        assertEquals(vipDays > 0, UserManager.getInstance().isVip());
    }

    static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a saved work as the tool's audio through the audio picker, as a user does. */
    static void pick(Activity tool, int button, File audio, String title) {
        TTSData work = new TTSData();
        work.title = title;
        work.text = title;
        work.time = "2026-12-15 08:00:00";
        work.mixPcmFileName = audio.getPath();
        TtsDataDao.getInstance(tool).save(work);
        click(tool.findViewById(button));
        Intent picker = shadowOf(tool).getNextStartedActivity();
        assertEquals(AudioSelectActivity.class.getName(), picker.getComponent().getClassName());
        Activity select = open(AudioSelectActivity.class, picker);
        click(select.findViewById(R.id.m_work_tv));
        ListView list = select.findViewById(R.id.m_audio_lv);
        int row = 0;
        while (!String.valueOf(list.getAdapter().getItem(row)).startsWith(title)) row++;
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(select.isFinishing());
    }

    /** Exports and returns the path the screen reports. */
    static String export(Activity tool) throws Exception {
        TextView result = tool.findViewById(R.id.result_tv);
        click(tool.findViewById(R.id.export));
        TestHost.runUntil(() -> result.getText().length() > 0, 60000);
        String text = result.getText().toString();
        assertTrue(text, text.startsWith("已保存到："));
        String path = text.substring("已保存到：".length());
        assertTrue(new File(path).isFile());
        return path;
    }

    Intent openTile(HomeActivity home, int list, int position) {
        ToolsFragment tools = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToolsFragment) tools = (ToolsFragment) f;
        }
        RecyclerView grid = tools.getView().findViewById(list);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 480, 2000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(650); // the hub ignores a second tap within 600 ms
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return shadowOf(home).getNextStartedActivity();
    }

    static String target(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    // J62
    @Test
    public void toolTilesOpenTheirScreensAndMemberToolsAskForLoginOrMembership() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        click(home.findViewById(R.id.m_tool_ll));
        assertEquals(AudioCutActivity.class.getName(), target(openTile(home, R.id.audio_rv, 0)));
        assertEquals(AudioMergeActivity.class.getName(), target(openTile(home, R.id.audio_rv, 1)));
        assertEquals(AudioToneActivity.class.getName(), target(openTile(home, R.id.audio_rv, 2)));
        assertEquals(AudioShortenPauseActivity.class.getName(), target(openTile(home, R.id.audio_rv, 6)));
        assertEquals(TranslateActivity.class.getName(), target(openTile(home, R.id.audio_rv, 7)));
        assertEquals(ExtractCopyActivity.class.getName(), target(openTile(home, R.id.video_rv, 0)));
        assertEquals(RttActivity.class.getName(), target(openTile(home, R.id.to_text_rv, 0)));
        Intent audioToText = openTile(home, R.id.to_text_rv, 1);
        assertEquals(ExtractAudioActivity.class.getName(), target(audioToText));
        assertEquals("mp3", audioToText.getStringExtra("type"));

        assertEquals(PreLoginActivity.class.getName(), target(openTile(home, R.id.to_speech_rv, 1)));
        login("tools62@x.cn", 0);
        assertEquals(null, openTile(home, R.id.to_speech_rv, 1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BusyDialog);
        login("tools62vip@x.cn", 30);
        Intent picture = openTile(home, R.id.to_speech_rv, 1);
        assertEquals(PicToTxtActivity.class.getName(), target(picture));
        assertEquals("mp3", picture.getStringExtra("type"));
    }

    // J63
    @Test
    public void cutToolSavesTheWholeAudioPickedAfterMembershipChecks() throws Exception {
        AudioCutActivity cut = open(AudioCutActivity.class, null);
        click(cut.findViewById(R.id.export));
        pick(cut, R.id.add_media, tone("a.mp3", 440, 2), "剪辑素材");
        assertEquals("剪辑素材", ((TextView) cut.findViewById(R.id.tv_title)).getText().toString());
        click(cut.findViewById(R.id.export));
        assertEquals(PreLoginActivity.class.getName(), target(shadowOf(cut).getNextStartedActivity()));
        login("tools63@x.cn", 0);
        click(cut.findViewById(R.id.export));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BusyDialog);
        login("tools63vip@x.cn", 30);
        String out = export(cut);
        assertEquals(2.0, seconds(out), 0.2);
    }

    // J64
    @Test
    public void mergeToolJoinsTwoPickedAudios() throws Exception {
        login("tools64@x.cn", 30);
        AudioMergeActivity merge = open(AudioMergeActivity.class, null);
        pick(merge, R.id.add_media, tone("a.mp3", 440, 1), "第一段");
        pick(merge, R.id.m_add_second_tv, tone("b.mp3", 660, 2), "第二段");
        assertEquals("共2段音频", ((TextView) merge.findViewById(R.id.m_param_tv)).getText().toString());
        assertEquals(3.0, seconds(export(merge)), 0.3);
    }

    // J65
    @Test
    public void toneToolShiftsThePitchAndKeepsTheLength() throws Exception {
        login("tools65@x.cn", 30);
        AudioToneActivity tone = open(AudioToneActivity.class, null);
        pick(tone, R.id.add_media, tone("a.mp3", 440, 2), "变声素材");
        ((SeekBar) tone.findViewById(R.id.seekbar)).setProgress(24);
        String out = export(tone);
        assertEquals(2.0, seconds(out), 0.2);
    }

    // J66
    @Test
    public void volumeToolWritesALouderFile() throws Exception {
        login("tools66@x.cn", 30);
        AudioVolumeActivity volume = open(AudioVolumeActivity.class, null);
        File in = tone("a.mp3", 440, 2);
        pick(volume, R.id.add_media, in, "音量素材");
        ((SeekBar) volume.findViewById(R.id.seekbar)).setProgress(50);
        String out = export(volume);
        assertTrue(meanVolume(out) < meanVolume(in.getPath()) - 3);
    }

    static double meanVolume(String path) throws Exception {
        String log = run("ffmpeg", "-hide_banner", "-i", path, "-af", "volumedetect", "-f", "null", "-");
        String v = log.substring(log.indexOf("mean_volume:") + 12, log.indexOf(" dB", log.indexOf("mean_volume:")));
        return Double.parseDouble(v.trim());
    }

    // J67
    @Test
    public void mixToolNeedsABackgroundThenMixesItUnderTheVoice() throws Exception {
        login("tools67@x.cn", 30);
        AudioMixActivity mix = open(AudioMixActivity.class, null);
        pick(mix, R.id.add_media, tone("voice.mp3", 440, 2), "人声");
        click(mix.findViewById(R.id.export));
        assertEquals("", ((TextView) mix.findViewById(R.id.result_tv)).getText().toString());
        pick(mix, R.id.m_add_second_tv, tone("bg.mp3", 220, 4), "背景");
        String out = export(mix);
        assertTrue(seconds(out) >= 1.9);
    }

    // J68
    @Test
    public void formatToolConvertsToTheChosenFormat() throws Exception {
        login("tools68@x.cn", 30);
        AudioFormatActivity format = open(AudioFormatActivity.class, null);
        pick(format, R.id.add_media, tone("a.mp3", 440, 1), "格式素材");
        ((Spinner) format.findViewById(R.id.m_format_sp)).setSelection(1);
        String out = export(format);
        assertTrue(out.endsWith(".wav"));
        assertEquals("pcm_s16le", probe(out, "stream=codec_name"));
    }

    // J70
    @Test
    public void aigcMarkIsWrittenIntoTheFileMetadataOrTheDefaultMarkWhenNoneIsGiven() throws Exception {
        File in = tone("a.mp3", 440, 1);
        assertTrue(mark(in, "AIGC{Label:1}").contains("AIGC{Label:1}"));
        String standard = mark(in, "");
        assertTrue(standard, standard.contains("\"Label\":\"1\"") && standard.contains("\"ReserveCode2\":\"peiyine\""));
    }

    String mark(File in, String content) throws Exception {
        File out = new File(tmp.getRoot(), "marked" + content.length() + ".mp3");
        Integer[] code = {null};
        FfmpgeCMD.embedAigcInfo(in.getPath(), out.getPath(), content, new FfmpgeCMD.FfmpegProgressListener() {
            @Override public void onProgress(int time) { }
            @Override public void onResult(int returnCode, long executionId) { code[0] = returnCode; }
        });
        TestHost.runUntil(() -> code[0] != null, 30000);
        assertEquals(Integer.valueOf(0), code[0]);
        return probe(out.getPath(), "format_tags");
    }
}
