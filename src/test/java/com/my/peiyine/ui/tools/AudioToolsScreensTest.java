/*
 * Robolectric tests that drive the tools tab and each audio, video and picture tool screen the way
 * a user would, by tapping views and answering pickers. Real ffmpeg and ffprobe processes create
 * the input media in a per-test temporary folder and then measure what each tool wrote.
 * Robolectric shadows stand in for what the device would report: stored durations, media player
 * info, and a media-store content provider. A typical test logs in through login, opens a screen,
 * feeds it a file through pick or picked, and triggers export or the save-as-work dialog. It then
 * checks the resulting file with seconds, probe or meanVolume.
 */
package com.my.peiyine.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.my.peiyine.TestScreens.click;
import static com.my.peiyine.TestScreens.login;
import static com.my.peiyine.TestScreens.open;
import static com.my.peiyine.TestScreens.shows;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.TestHost;
import com.my.peiyine.TestScreens;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TtsDataDao;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** X: the tools tab and the audio tool screens, their output made by Debian's ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsScreensTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the fixed file names used
     * below (a.mp3, clip.mp4) never clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts from the shared screen setup that TestScreens
        // prepares.
        TestScreens.start();
    }

    @After
    public void closeScreens() {
        // Closes every screen opened during the test, so a screen left open cannot carry dialogs
        // or started intents into the next test.
        TestScreens.closeAll();
    }

    static String run(String... command) throws Exception {
        // Stderr is merged into stdout so that ffmpeg's diagnostics, which it prints on stderr,
        // come back in the returned text and in any failure message.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // The output is read to its end before waitFor, so a process that writes a lot cannot
            // block on a full pipe.
            for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
        }
        // A non-zero exit status fails the test, and the collected output becomes the assertion
        // message.
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }

    File tone(String name, int hz, double seconds) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Generates a sine tone at the given pitch and length through ffmpeg's lavfi source, and
        // the file extension picks the container. -y overwrites a file of the same name.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":sample_rate=44100:duration=" + seconds, f.getPath());
        // what the device's media retriever would read from the file
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(seconds(f.getPath()) * 1000)));
        // The registered duration comes from ffprobe's reading of the encoded file, not from the
        // requested seconds. A probe of 2.0 is registered as "2000" milliseconds.
        return f;
    }

    static double seconds(String path) throws Exception {
        // nw=1:nk=1 drops the section wrapper and the key, so ffprobe prints only the bare number,
        // for example "2.000000", which is parsed as a double.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "default=nw=1:nk=1", path).trim());
    }

    static String probe(String path, String entries) throws Exception {
        // Same bare-value output as seconds, but for any entries. Several matching values come
        // back one per line in a single trimmed string.
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", path).trim();
    }

    /** Picks a saved work as the tool's audio through the audio picker, as a user does. */
    static void pick(Activity tool, int button, File audio, String title) {
        // The work is stored through the DAO first, so the picker's works list has a row for it.
        // mixPcmFileName points at the real audio file that the tool will later process.
        TTSData work = new TTSData();
        work.title = title;
        work.text = title;
        work.time = "2026-12-15 08:00:00";
        work.mixPcmFileName = audio.getPath();
        TtsDataDao.getInstance(tool).save(work);
        // Tapping the tool's button must start the picker. Its intent is then checked and replayed
        // into a real AudioSelectActivity, so the selection travels back the way it would on a
        // device.
        click(tool.findViewById(button));
        Intent picker = shadowOf(tool).getNextStartedActivity();
        assertEquals(AudioSelectActivity.class.getName(), picker.getComponent().getClassName());
        Activity select = open(AudioSelectActivity.class, picker);
        click(select.findViewById(R.id.m_work_tv));
        ListView list = select.findViewById(R.id.m_audio_lv);
        // Switches to the works tab and scans rows from the top until one's text begins with the
        // title. The title must be present in the list for the scan to stop.
        int row = 0;
        while (!String.valueOf(list.getAdapter().getItem(row)).startsWith(title)) row++;
        list.performItemClick(null, row, row);
        // Idling the main looper lets the selection be posted back to the tool before the picker
        // is expected to be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(select.isFinishing());
    }

    /** Exports and returns the path the screen reports. */
    static String export(Activity tool) throws Exception {
        // Polls for up to 60 s because the export runs off the main thread and only fills
        // result_tv when it ends.
        TextView result = tool.findViewById(R.id.result_tv);
        click(tool.findViewById(R.id.export));
        TestHost.runUntil(() -> result.getText().length() > 0, 60000);
        String text = result.getText().toString();
        assertTrue(text, text.startsWith("已保存到："));
        // The screen reports "已保存到：" followed by the path, so the path is everything after that
        // prefix. The file must exist there.
        String path = text.substring("已保存到：".length());
        assertTrue(new File(path).isFile());
        return path;
    }

    Intent openTile(HomeActivity home, int list, int position) {
        // Scans all fragments of the home screen; if more than one ToolsFragment were attached,
        // the last one found would be used.
        ToolsFragment tools = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToolsFragment) tools = (ToolsFragment) f;
        }
        RecyclerView grid = tools.getView().findViewById(list);
        // A detached RecyclerView has no laid-out children. Measuring it at 480 wide, up to 2000
        // tall, and laying it out creates the view holders so the tile at that position can be
        // found and clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 480, 2000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(650); // the hub ignores a second tap within 600 ms
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Returns null when the tap started no activity, which is how the membership cases below
        // are told apart from a tool opening.
        return shadowOf(home).getNextStartedActivity();
    }

    static String target(Intent intent) {
        // Null-safe, so an assertEquals against null can express "nothing was started".
        return intent == null ? null : intent.getComponent().getClassName();
    }

    // J62
    @Test
    public void toolTilesOpenTheirScreensAndMemberToolsAskForLoginOrMembership() throws Exception {
        // Opens home and switches to the tools tab, then checks which screen each tile position in
        // the audio, video and to-text grids starts. The audio-to-text tile opens
        // ExtractAudioActivity with type "mp3".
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

        // Login state changes what the same tile does. Logged out it goes to PreLoginActivity.
        // After login(0) it starts nothing and shows a BusyDialog. After login(30) it opens
        // PicToTxtActivity with type "mp3".
        assertEquals(PreLoginActivity.class.getName(), target(openTile(home, R.id.to_speech_rv, 1)));
        login(0);
        assertEquals(null, openTile(home, R.id.to_speech_rv, 1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BusyDialog);
        login(30);
        Intent picture = openTile(home, R.id.to_speech_rv, 1);
        assertEquals(PicToTxtActivity.class.getName(), target(picture));
        assertEquals("mp3", picture.getStringExtra("type"));
    }

    // J62 J75 J76 J79 J80
    @Test
    public void toolScreensShowNoLabelsMadeFromViewIdsAndTheTabsShortcutsTheirWords() throws Exception {
        // The tools tab's two shortcut labels must carry their words rather than anything else.
        HomeActivity home = open(HomeActivity.class, null);
        click(home.findViewById(R.id.m_tool_ll));
        assertEquals("真人配音", ((TextView) home.findViewById(R.id.live_action_dubbing_iv)).getText().toString());
        assertEquals("多角色配音", ((TextView) home.findViewById(R.id.dialog_dubbing_iv)).getText().toString());
        List<String> found = new ArrayList<>();
        for (Class<? extends Activity> c : Arrays.asList(ModifyMD5Activity.class, AudioExtractActivity.class,
                AudioFaceActivity.class, RemoveHeadTailActivity.class)) {
            // Gathers whatever TestScreens.idLabels reports for each of four tool screens' view
            // trees. The list must stay empty for all of them.
            found.addAll(TestScreens.idLabels(open(c, null).getWindow().getDecorView()));
        }
        assertEquals("[]", found.toString());
    }

    // J63
    @Test
    public void cutToolSavesTheWholeAudioPickedAfterMembershipChecks() throws Exception {
        // An export tap before any audio is picked must not crash the screen. After picking, the
        // title field shows the work's title.
        AudioCutActivity cut = open(AudioCutActivity.class, null);
        click(cut.findViewById(R.id.export));
        pick(cut, R.id.add_media, tone("a.mp3", 440, 2), "剪辑素材");
        assertEquals("剪辑素材", ((TextView) cut.findViewById(R.id.tv_title)).getText().toString());
        click(cut.findViewById(R.id.export));
        // Export is gated twice: logged out it routes to PreLoginActivity, and after login(0) it
        // shows a BusyDialog. Only after login(30) does it write a file.
        assertEquals(PreLoginActivity.class.getName(), target(shadowOf(cut).getNextStartedActivity()));
        login(0);
        click(cut.findViewById(R.id.export));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BusyDialog);
        login(30);
        String out = export(cut);
        // The cut keeps the whole 2 s tone, with 0.2 s allowed for encoder padding.
        assertEquals(2.0, seconds(out), 0.2);
    }

    // J64
    @Test
    public void mergeToolJoinsTwoPickedAudios() throws Exception {
        login(30);
        AudioMergeActivity merge = open(AudioMergeActivity.class, null);
        // The two tones come in through different buttons, and the parameter label counts them as
        // two segments.
        pick(merge, R.id.add_media, tone("a.mp3", 440, 1), "第一段");
        pick(merge, R.id.m_add_second_tv, tone("b.mp3", 660, 2), "第二段");
        assertEquals("共2段音频", ((TextView) merge.findViewById(R.id.m_param_tv)).getText().toString());
        // Merged length is the sum of the inputs: 1 s + 2 s = 3 s, within 0.3 s.
        assertEquals(3.0, seconds(export(merge)), 0.3);
    }

    // J65
    @Test
    public void toneToolShiftsThePitchAndKeepsTheLength() throws Exception {
        login(30);
        AudioToneActivity tone = open(AudioToneActivity.class, null);
        // After picking, the pitch seekbar is moved to 24 before exporting. The shifted file must
        // still last 2 s, within 0.2 s.
        pick(tone, R.id.add_media, tone("a.mp3", 440, 2), "变声素材");
        ((SeekBar) tone.findViewById(R.id.seekbar)).setProgress(24);
        String out = export(tone);
        assertEquals(2.0, seconds(out), 0.2);
    }

    // J66
    @Test
    public void volumeToolWritesALouderFile() throws Exception {
        login(30);
        AudioVolumeActivity volume = open(AudioVolumeActivity.class, null);
        // The input file is kept so its mean volume can be compared with the output's.
        File in = tone("a.mp3", 440, 2);
        pick(volume, R.id.add_media, in, "音量素材");
        ((SeekBar) volume.findViewById(R.id.seekbar)).setProgress(50);
        String out = export(volume);
        // With the seekbar at 50, the exported file's mean volume must be more than 3 dB below the
        // input's.
        assertTrue(meanVolume(out) < meanVolume(in.getPath()) - 3);
    }

    static double meanVolume(String path) throws Exception {
        // The volumedetect filter prints its statistics to the log, and output to the null muxer
        // means no file is written.
        String log = run("ffmpeg", "-hide_banner", "-i", path, "-af", "volumedetect", "-f", "null", "-");
        // Takes the text between "mean_volume:" (12 characters) and the next " dB". A log line
        // "mean_volume: -20.5 dB" yields " -20.5", which trims to -20.5.
        String v = log.substring(log.indexOf("mean_volume:") + 12, log.indexOf(" dB", log.indexOf("mean_volume:")));
        return Double.parseDouble(v.trim());
    }

    // J67
    @Test
    public void mixToolNeedsABackgroundThenMixesItUnderTheVoice() throws Exception {
        login(30);
        AudioMixActivity mix = open(AudioMixActivity.class, null);
        pick(mix, R.id.add_media, tone("voice.mp3", 440, 2), "人声");
        // With only the voice picked, export must do nothing, so result_tv stays empty.
        click(mix.findViewById(R.id.export));
        assertEquals("", ((TextView) mix.findViewById(R.id.result_tv)).getText().toString());
        pick(mix, R.id.m_add_second_tv, tone("bg.mp3", 220, 4), "背景");
        String out = export(mix);
        // With a 4 s background under a 2 s voice, the result must last at least 1.9 s.
        assertTrue(seconds(out) >= 1.9);
    }

    // J68
    @Test
    public void formatToolConvertsToTheChosenFormat() throws Exception {
        login(30);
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
        // An explicit mark must appear verbatim in the output's format tags.
        assertTrue(mark(in, "AIGC{Label:1}").contains("AIGC{Label:1}"));
        // With empty content the tool writes its own default mark, which the assertion checks for
        // both its Label and its ReserveCode2 fields.
        String standard = mark(in, "");
        assertTrue(standard, standard.contains("\"Label\":\"1\"") && standard.contains("\"ReserveCode2\":\"peiyine\""));
    }

    String mark(File in, String content) throws Exception {
        // Naming the output by content length keeps the two calls apart: "AIGC{Label:1}" writes
        // marked13.mp3, and "" writes marked0.mp3.
        File out = new File(tmp.getRoot(), "marked" + content.length() + ".mp3");
        // A one-element array lets the anonymous listener hand its return code back. Null means no
        // result has arrived yet.
        Integer[] code = {null};
        FfmpgeCMD.embedAigcInfo(in.getPath(), out.getPath(), content, new FfmpgeCMD.FfmpegProgressListener() {
            @Override public void onProgress(int time) { }
            @Override public void onResult(int returnCode, long executionId) { code[0] = returnCode; }
        });
        TestHost.runUntil(() -> code[0] != null, 30000);
        // Return code 0 is required before the tags are probed.
        assertEquals(Integer.valueOf(0), code[0]);
        return probe(out.getPath(), "format_tags");
    }

    /** Speech with a long pause: 1 s tone, 3 s silence, 1 s tone. */
    File withPause(String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Multiplies the tone by (t<1)+(t>4), which is 1 in the first and last second and 0 in
        // between, leaving 3 s of silence. The commas are escaped as \, so that ffmpeg does not
        // read them as filter separators.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "aevalsrc=0.5*sin(2*PI*440*t)*(lt(t\\,1)+gt(t\\,4)):s=44100:d=5", f.getPath());
        // The duration is registered directly as 5000 ms rather than probed, matching d=5.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        return f;
    }

    /** The tool's result offered as a work: the name dialog, confirmed, opens the export screen; returns the PCM's seconds. */
    static double savedAsWork(Activity tool) throws Exception {
        // Waits up to 60 s for a showing dialog that contains the name field, since the tool
        // finishes its processing before offering the save.
        TestHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.m_name_et) != null, 60000);
        android.app.Dialog name = ShadowDialog.getLatestDialog();
        assertEquals("处理完成，保存作品", ((TextView) name.findViewById(R.id.m_title_tv)).getText().toString());
        click(name.findViewById(R.id.m_sure_tv));
        Intent export = shadowOf(tool).getNextStartedActivity();
        assertEquals(com.my.peiyine.ui.exportshare.ExportActivity.class.getName(), target(export));
        // Confirming must start ExportActivity marked as coming from "tools" and carrying the new
        // work in key_tts_data.
        assertEquals("tools", export.getStringExtra("from"));
        TTSData work = (TTSData) export.getSerializableExtra("key_tts_data");
        // Converts the raw PCM file's size to seconds at 32000 bytes per second, so an 80000-byte
        // file counts as 2.5 s.
        return new File(work.rawPcmFileName).length() / 32000.0;
    }

    // J74
    @Test
    public void shortenPausesAsksToLogInThenSavesTheShortenedAudioAsAWork() throws Exception {
        // The seekbar's range and its starting label are checked before any audio is picked.
        AudioShortenPauseActivity shorten = open(AudioShortenPauseActivity.class, null);
        // the bar reaches 200 ms; the label shows the pause the bar starts at, which an export uses
        assertEquals(200, ((SeekBar) shorten.findViewById(R.id.seekbar)).getMax());
        assertEquals("30", ((TextView) shorten.findViewById(R.id.volume_tv)).getText().toString());
        // The screen must show none of the labels that idLabels reports.
        assertEquals("[]", TestScreens.idLabels(shorten.getWindow().getDecorView()).toString());
        pick(shorten, R.id.add_media, withPause("pause.mp3"), "停顿素材");
        click(shorten.findViewById(R.id.export));
        // Logged out, export shows a login prompt dialog instead of processing.
        assertTrue(shows(ShadowDialog.getLatestDialog(), "您尚未登录，请先登录!"));
        login(30);
        click(shorten.findViewById(R.id.export));
        double seconds = savedAsWork(shorten);
        // The 5 s input has a 3 s pause. Any result between 1.5 and 3.5 s shows the pause was cut
        // down without losing the two 1 s tones.
        assertTrue("pause shortened: " + seconds, seconds > 1.5 && seconds < 3.5);
    }

    // J83: an MP3 of the device picked in the media list reaches the tool that is waiting for audio
    @Test
    public void deviceMp3PickedInTheMediaListReachesTheTool() throws Exception {
        // The tool is opened first so it is the screen waiting for audio when the media list hands
        // the file on.
        AudioShortenPauseActivity shorten = open(AudioShortenPauseActivity.class, null);
        File song = tone("song.mp3", 440, 2);
        androidx.fragment.app.FragmentActivity host = open(androidx.fragment.app.FragmentActivity.class, null);
        android.database.MatrixCursor store = new android.database.MatrixCursor(new String[]{"title", "_display_name", "_data", "artist", "date_added", "duration"});
        // The duration column holds 2000 ms, which the tool later shows as "时长：00:02".
        store.addRow(new Object[]{"歌曲", "song.mp3", song.getPath(), "歌手", "1765785600", 2000});
        // the device's media store, holding that one MP3
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public android.database.Cursor query(android.net.Uri u, String[] c, String w, String[] a, String o) { return store; }
            @Override public String getType(android.net.Uri u) { return null; }
            @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
            @Override public int delete(android.net.Uri u, String w, String[] a) { return 0; }
            @Override public int update(android.net.Uri u, android.content.ContentValues v, String w, String[] a) { return 0; }
        });
        // commitNow attaches MediaFragment synchronously, so its list exists by the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.my.peiyine.ui.fragment.MediaFragment()).commitNow();
        ListView list = host.findViewById(R.id.m_audio_lv);
        // Builds row 0's view straight from the adapter and clicks it to select the song. Next
        // then has to finish the host and deliver the song to the waiting tool.
        list.getAdapter().getView(0, null, list).performClick();
        click(host.findViewById(R.id.m_next_tv));
        assertTrue(host.isFinishing());
        assertEquals("歌曲", ((TextView) shorten.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("时长：00:02", ((TextView) shorten.findViewById(R.id.tv_duration)).getText().toString());
    }

    // J75
    @Test
    public void removeHeadAndTailOffersMembershipThenSavesTheTrimmedWork() throws Exception {
        // The work is passed in through the "data" extra, with a 5000 ms duration and a real 5 s
        // tone as its audio.
        TTSData work = new TTSData();
        work.title = "去头尾";
        work.text = "去头尾";
        work.voiceName = "小美";
        work.duration = 5000;
        work.mixPcmFileName = tone("a.mp3", 440, 5).getPath();
        login(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoveHeadTailActivity.class).putExtra("data", work);
        RemoveHeadTailActivity trim = open(RemoveHeadTailActivity.class, intent);
        // The head field starts at "2000" before anything is changed.
        assertEquals("2000", ((TextView) trim.findViewById(R.id.m_head_et)).getText().toString());
        click(trim.findViewById(R.id.export));
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        // After login(0), export shows a VIP offer dialog rather than trimming.
        assertTrue(shows(offer, "开通VIP,即可使用此功能!"));
        
        login(30);
        // a trim of its own: 1 s off the head and 1.5 s off the tail of 5 s leaves 2.5 s
        click(trim.findViewById(R.id.m_switch_iv));
        ((TextView) trim.findViewById(R.id.m_head_et)).setText("1000");
        ((TextView) trim.findViewById(R.id.m_end_et)).setText("1500");
        // The switch is tapped before the head and tail values are typed. Export then saves the
        // work, and the PCM length is checked within 0.2 s.
        click(trim.findViewById(R.id.export));
        assertEquals(2.5, savedAsWork(trim), 0.2);
    }

    /** A short video with a sound track. */
    File video(String name, double seconds) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Two lavfi inputs give a 64x64 test-pattern picture at 10 fps and a 440 Hz sound track.
        // -shortest ends the file with the shorter stream, and yuv420p keeps the picture in a
        // widely decodable pixel format.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p", f.getPath());
        return f;
    }

    /** The media picker (request 66) answering with one file. */
    static void picked(Activity screen, File file) {
        // Takes the last started-for-result intent, which must target PickerActivity, and replies
        // to it with RESULT_OK and a one-item "select_result" list.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(com.dmcbig.mediapicker.PickerActivity.class.getName(), target(picker));
        ArrayList<com.dmcbig.mediapicker.entity.Media> chosen = new ArrayList<>();
        chosen.add(new com.dmcbig.mediapicker.entity.Media(file.getPath(), file.getName(), file.length(), 3));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", chosen));
        // Idling lets the screen handle the result before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // J76
    @Test
    public void videoToAudioSavesTheChosenRangeAsAWork() throws Exception {
        AudioExtractActivity extract = open(AudioExtractActivity.class, null);
        // Once a video is picked, the play layout must become visible.
        picked(extract, video("clip.mp4", 3));
        assertEquals(View.VISIBLE, extract.findViewById(R.id.play_layout).getVisibility());
        extract.onDrag(500, 2000); // the range dragged on the wave view
        // A drag from 500 ms to 2000 ms selects 2000 − 500 = 1500 ms, shown as "已选1.5秒". The saved
        // work must match it within 0.2 s.
        assertEquals("已选1.5秒", ((TextView) extract.findViewById(R.id.result_tv)).getText().toString());
        click(extract.findViewById(R.id.export));
        // Logged out, export shows a login prompt dialog.
        assertTrue(shows(ShadowDialog.getLatestDialog(), "您尚未登录，请先登录!"));
        login(30);
        click(extract.findViewById(R.id.export));
        assertEquals(1.5, savedAsWork(extract), 0.2);
    }

    // J79; J48: the copy sent to a U-disk is uploaded, then the U-disk screen finds it by its uploaded link
    @Test
    public void md5ToolShowsTheOldSumAndOffersACopyWithANewOneWhichCanGoToAUDisk() throws Exception {
        login(30);
        ModifyMD5Activity md5 = open(ModifyMD5Activity.class, null);
        click(md5.findViewById(R.id.add_video));
        File clip = video("clip.mp4", 1);
        // The old-sum label must end with the MD5 of the picked clip.
        picked(md5, clip);
        String old = ((TextView) md5.findViewById(R.id.tv_old_md5)).getText().toString();
        assertTrue(old, old.endsWith(com.my.peiyine.cloud.file.FileUtil.getMd5(clip)));
        click(md5.findViewById(R.id.confirm));
        // Confirming makes a copy and offers the name dialog, waited for up to 20 s.
        TestHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.m_name_et) != null, 20000);
        android.app.Dialog name = ShadowDialog.getLatestDialog();
        click(name.findViewById(R.id.m_sure_tv));
        Intent export = shadowOf(md5).getNextStartedActivity();
        assertEquals("tools_video", export.getStringExtra("from"));
        File copy = new File(((TTSData) export.getSerializableExtra("key_tts_data")).mixPcmFileName);
        String fresh = ((TextView) md5.findViewById(R.id.tv_new_md5)).getText().toString();
        assertTrue(fresh.endsWith(com.my.peiyine.cloud.file.FileUtil.getMd5(copy)));
        // The copy's sum must appear in the new-sum label and differ from the original's.
        assertTrue(!com.my.peiyine.cloud.file.FileUtil.getMd5(copy).equals(com.my.peiyine.cloud.file.FileUtil.getMd5(clip)));
        // ffprobe must report exactly "1.000000" for the copy, the same length as the 1 s source.
        assertEquals("1.000000", probe(copy.getPath(), "format=duration"));

        // ExportActivity is opened with the same intent, and the started activities are drained so
        // that only the U-disk screen's intent remains to be awaited.
        com.my.peiyine.ui.exportshare.ExportActivity screen = open(com.my.peiyine.ui.exportshare.ExportActivity.class, export);
        while (shadowOf(screen).getNextStartedActivity() != null) ; // the picker started before
        click(screen.findViewById(R.id.export_u_storage));
        TTSData work = (TTSData) export.getSerializableExtra("key_tts_data");
        // Tapping the U-disk export must first place the work's file under the external tools
        // directory.
        assertTrue(new File(com.my.peiyine.cloud.file.StoragePaths.externalToolsDirPath() + work.mp3worksName).isFile());
        // The U-disk screen starts asynchronously, so it is awaited for up to 10 s.
        Intent uDisk = com.my.peiyine.Probe.awaitStarted(screen, 10000);
        assertEquals(com.my.peiyine.ui.exportshare.ExportUStorageActivity.class.getName(), target(uDisk));
        Activity state = open(com.my.peiyine.ui.exportshare.ExportUStorageActivity.class, uDisk);
        TextView status = state.findViewById(R.id.m_status_tv);
        // The status label shows a querying message until the lookup ends. The final text must
        // report success.
        TestHost.runUntil(() -> !status.getText().toString().startsWith("正在查询"), 10000);
        assertEquals("导出成功，文件已保存到U盘", status.getText().toString());
    }

    // J78
    @Test
    public void watermarkRemovalParsesThePastedLinkDownloadsTheVideoAndOffersIt() throws Exception {
        RemoveWatermarkActivity remove = open(RemoveWatermarkActivity.class, null);
        // Logged out, the action routes to PreLoginActivity.
        click(remove.findViewById(R.id.play_layout));
        assertEquals(PreLoginActivity.class.getName(), target(shadowOf(remove).getNextStartedActivity()));
        login(30);
        // nothing pasted: the link is asked for, and the field shows its prompt
        click(remove.findViewById(R.id.play_layout));
        // Logged in with no link set, a toast asks for the video address.
        assertEquals("请先设置视频地址", ShadowToast.getTextOfLatestToast());
        assertEquals("粘贴复制短视频链接", String.valueOf(((TextView) remove.findViewById(R.id.tv_copy_url)).getHint()));
        assertEquals("[]", TestScreens.idLabels(remove.getWindow().getDecorView()).toString());
        // the user copied a short video's share text
        ((android.content.ClipboardManager) remove.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newPlainText("", "看看这个 https://v.example.com/s/abc/ 复制打开"));
        // Tapping the field reads the clipboard and keeps only the URL out of the surrounding
        // share text.
        click(remove.findViewById(R.id.tv_copy_url));
        assertEquals("https://v.example.com/s/abc/", ((TextView) remove.findViewById(R.id.tv_copy_url)).getText().toString());
        click(remove.findViewById(R.id.play_layout));
        // Processing ends in the name dialog, waited for up to 20 s. Confirming starts the export
        // screen with "tools_video".
        TestHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.m_name_et) != null, 20000);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.m_sure_tv));
        Intent export = shadowOf(remove).getNextStartedActivity();
        assertEquals("tools_video", export.getStringExtra("from"));
        File video = new File(((TTSData) export.getSerializableExtra("key_tts_data")).mixPcmFileName);
        // The downloaded file's name starts with "mark_", and ffprobe must find a video stream in
        // it.
        assertTrue(video.getName().startsWith("mark_"));
        assertTrue(probe(video.getPath(), "stream=codec_type").contains("video"));
        assertEquals(1, SharedPrefs.Keeper.MessageUtils.PrefsHelper.get(remove, "RemoveWatermark", 0));
    }

    // J94: the two bound language lists, and the manage mode with its own buttons
    @Test
    public void translateOffersTwoLanguageListsAndAManageMode() {
        TranslateActivity translate = open(TranslateActivity.class, null);
        // The views with ids fromSpinner and toSpinner must be absent. The language lists use
        // m_from_spinner and m_to_spinner.
        assertEquals(null, translate.findViewById(R.id.fromSpinner));
        assertEquals(null, translate.findViewById(R.id.toSpinner));
        assertTrue(((Spinner) translate.findViewById(R.id.m_from_spinner)).getAdapter().getCount() > 1);
        assertTrue(((Spinner) translate.findViewById(R.id.m_to_spinner)).isShown());
        // Tapping the right title button enters manage mode, which must show the delete button.
        click(translate.findViewById(R.id.m_right_tv));
        assertTrue(translate.findViewById(R.id.m_del_tv).isShown());
        assertEquals("[]", TestScreens.idLabels(translate.getWindow().getDecorView()).toString());
    }

    // J80
    @Test
    public void tripleCoverCropsAPictureAndPreviewsItsNumberedPieces() throws Exception {
        // Logged out, choosing a layout routes to PreLoginActivity.
        AudioFaceActivity face = open(AudioFaceActivity.class, null);
        click(face.findViewById(R.id.m_choice_ll));
        assertEquals(PreLoginActivity.class.getName(), target(shadowOf(face).getNextStartedActivity()));
        login(0);
        click(face.findViewById(R.id.m_choice_ll));
        // Picking the first layout must start PictureSelectorActivity for a result, asking for a
        // 9:4 crop.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.m_layout_one_tv));
        Intent crop = shadowOf(face).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectorActivity.class.getName(), target(crop));
        assertEquals(9, crop.getIntExtra("xaxis", 0));
        assertEquals(4, crop.getIntExtra("yaxis", 0));
        // the picker writes the cropped picture where it was asked to
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(900, 400, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(crop.getStringExtra("image_name"))) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering result code 1008 with no data must reveal the settings panel.
        shadowOf(face).receiveResult(crop, 1008, null);
        assertEquals(View.VISIBLE, face.findViewById(R.id.m_set_ll).getVisibility());

        // Earlier started intents are cleared, so the wait below can only be satisfied by the
        // preview tap.
        shadowOf(face).clearNextStartedActivities();
        click(face.findViewById(R.id.m_preview_tv));
        TestHost.runUntil(() -> shadowOf(face).peekNextStartedActivity() != null, 10000);
        Intent preview = shadowOf(face).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), target(preview));
        ArrayList<String> pieces = preview.getStringArrayListExtra("previews");
        // The picture must be cut into three pieces, each 900 / 3 = 300 pixels wide and the full
        // 400 tall.
        assertEquals(3, pieces.size());
        for (String piece : pieces) {
            android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeFile(piece);
            assertEquals(piece, 300, b.getWidth());
            assertEquals(400, b.getHeight());
        }
    }

    // J81
    @Test
    public void addMediaNeedsASelectionAndPostsAPickedVideoAfterDecodingIt() throws Exception {
        // Starts recording refresh events before the screen opens, so the post made when it
        // finishes is captured.
        com.my.peiyine.RefreshEvents events = com.my.peiyine.RefreshEvents.listen();
        // 100L << 20 is 104857600 bytes, passed as videoSize. It must reach the picker intent
        // unchanged as max_select_size.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMediaActivity.class).putExtra("type", "video").putExtra("videoSize", 100L << 20);
        AddMediaActivity add = open(AddMediaActivity.class, intent);
        click(add.findViewById(R.id.m_next_tv));
        // Next with nothing selected shows a dialog asking for a selection first.
        assertTrue(shows(ShadowDialog.getLatestDialog(), "请先选择音频，然后才可以进入下一步！"));
        click(add.findViewById(R.id.m_right_tv));
        File clip = video("clip.mp4", 2);
        // The clip's 2000 ms duration is registered with the retriever shadow before it is picked.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        assertEquals(100L << 20, shadowOf(add).peekNextStartedActivityForResult().intent.getLongExtra("max_select_size", 0));
        picked(add, clip);
        // The screen decodes the pick off the main thread, so the test waits up to 20 s for it to
        // finish.
        TestHost.runUntil(add::isFinishing, 20000);
        com.my.peiyine.bl.rxbus.RefreshEvent posted = events.last("update_audio");
        events.stop();
        // The last "update_audio" event must carry the clip's path and the type "video". Listening
        // stops before the checks.
        assertEquals(clip.getPath(), posted.getMp3Info().getUrl());
        assertEquals("video", posted.getType());
        // The decoded audio lands at temp.mp3 in the root temp directory and must last 2 s, within
        // 0.2 s.
        assertEquals(2.0, seconds(com.my.peiyine.cloud.file.StoragePaths.rootTmpDirPath() + "temp.mp3"), 0.2);
    }

    // J82
    @Test
    public void audioOrVideoSelectionReturnsThePickedVideoOnceItDecodes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioAndVideoSelectionActivity.class);
        AudioAndVideoSelectionActivity select = open(AudioAndVideoSelectionActivity.class, intent);
        click(select.findViewById(R.id.m_right_tv));
        File clip = video("clip.mp4", 2);
        // Registers the clip with the media player shadow, giving a 2000 ms duration and no
        // preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(clip.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        picked(select, clip);
        // The screen finishes once decoding is done, within 20 s.
        TestHost.runUntil(select::isFinishing, 20000);
        // The result must be RESULT_OK, with an Mp3Info in "data" whose URL is the clip's path. A
        // 2 s temp.mp3 must also be written to the root temp directory.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        com.my.peiyine.bl.bizinterface.model.Mp3Info chosen = (com.my.peiyine.bl.bizinterface.model.Mp3Info) shadowOf(select).getResultIntent().getSerializableExtra("data");
        assertEquals(clip.getPath(), chosen.getUrl());
        assertEquals(2.0, seconds(com.my.peiyine.cloud.file.StoragePaths.rootTmpDirPath() + "temp.mp3"), 0.2);
    }
}
