/*
 * Exercises export and sharing of stored works end to end. work() writes a TTSData row whose audio
 * is a generated MP3, and exportScreen() opens ExportActivity on a tab. Each test taps an export
 * button or drives a manager directly, then checks the results with ffprobe, ffmpeg frame grabs,
 * HTTP fetches of uploads and rereads of the stored row. setUp signs out and points external
 * storage at the parent of the app's root. close() destroys every activity this test opened.
 */
package com.my.peiyine.bl.exportshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.bl.bizinterface.CloudDubbingApi;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.TestHost;
import com.my.peiyine.TestLogin;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.dialog.VoiceShareDialog;
import com.my.peiyine.ui.exportshare.ExportActivity;
import com.my.peiyine.ui.exportshare.ExportUStorageActivity;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import SharedPrefs.Keeper.MessageUtils.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Export and share of works (bl/exportshare) as ExportActivity and the works screens start them; ffmpeg is Debian's. */
@RunWith(RobolectricTestRunner.class)
public class ExportShareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test, so this list holds only the current test's screens.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        // Exports write to shared storage, so the permission is granted before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // Each test starts signed out. Tests that need an account sign in themselves.
        TestLogin.logout();
        // the app keeps its storage root from the first test of the JVM: external storage stays there
        File external = new File(StoragePaths.rootPath()).getParentFile();
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** A work made from a test MP3, stored the way the app stores works; already paid for. */
    TTSData work(String title, double seconds) throws Exception {
        TTSData d = new TTSData();
        d.title = title;
        d.text = "HELLO WORLD. SECOND LINE.";
        d.textLength = d.text.length();
        d.voiceName = "小美";
        // The minute digit is taken from the seconds value, so 2 gives minute 02 and the subtitle
        // test finds its .srt by this time.
        d.time = "2026-12-15 08:0" + (int) seconds + ":00";
        // duration is in milliseconds, so 2 seconds gives 2000.0.
        d.duration = seconds * 1000;
        // The tone file lives in the temporary folder, and its path serves as the work's audio
        // source.
        d.rawPcmFileName = Probe.tone(tmp.getRoot(), title + "_voice.mp3", seconds).getPath();
        // Marked paid, so exporting needs no coins.
        d.mp3Purchased = true;
        // The ProduceID is the title, and the MP3 export must carry this exact JSON as its AIGC
        // tag.
        d.aigc = "{\"Label\":\"1\",\"ProduceID\":\"" + title + "\"}";
        // stored() later finds this row again by d.ID.
        TtsDataDao.getInstance(RuntimeEnvironment.getApplication()).save(d);
        return d;
    }

    ExportActivity exportScreen(TTSData d, int tab) throws Exception {
        // The sleep runs before the screen is built, so the first tap on the new screen is not
        // ignored.
        Thread.sleep(850); // the export buttons ignore a tap within 800 ms of the last one
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExportActivity.class)
                .putExtra("key_tts_data", d).putExtra("from", "tts").putExtra("index", tab);
        ActivityController<ExportActivity> c = Robolectric.buildActivity(ExportActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    Activity host() {
        // A plain Activity gives managers and dialogs a context without opening the export screen.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        opened.add(c);
        return c.get();
    }

    /** The still images the video exports are made of (UserCenterFragment writes them on a device). */
    public static void faceImages() throws Exception {
        // Two white 320x240 PNGs are written under external storage with the names the video
        // exports read.
        for (String name : new String[]{".peyine_face", ".peyine_face2"}) {
            File f = new File(Environment.getExternalStorageDirectory(), name);
            // lavfi's color source makes a single frame, and -y overwrites files left by an
            // earlier test.
            run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=white:s=320x240", "-frames:v", "1", "-f", "image2", "-c:v", "png", f.getPath());
        }
    }

    static String run(String... command) throws Exception {
        // stderr is merged into stdout, so the one reader drains both and the process cannot stall
        // on a full pipe.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
        }
        // A nonzero exit code fails the test with everything the tool printed as the message.
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }

    static String probe(File f, String entries) throws Exception {
        // nw=1:nk=1 prints bare values one per line, so a file with two streams reads as
        // "video\naudio".
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", f.getPath()).trim();
    }

    static byte[] frame(File video) throws Exception {
        File png = File.createTempFile("frame", ".png");
        // Takes one frame at the 1 s mark in gray, so two videos can be compared byte for byte.
        run("ffmpeg", "-v", "error", "-y", "-ss", "1", "-i", video.getPath(), "-frames:v", "1", "-vf", "format=gray", png.getPath());
        return Files.readAllBytes(png.toPath());
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Copies in 8192-byte chunks until read returns -1.
        for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /**
     * Rereads every row, so the test sees what the app wrote back rather than the in-memory
     * object. An unknown id fails the test.
     */
    static TTSData stored(int id) {
        for (TTSData d : TtsDataDao.getInstance(RuntimeEnvironment.getApplication()).queryAll()) {
            if (d.ID == id) return d;
        }
        throw new AssertionError("no stored work " + id);
    }

    // J46
    @Test
    public void mp3ExportLandsInTheExportFolderWithItsAigcMarkAndSharesToOtherApps() throws Exception {
        TTSData d = work("mp3work", 2);
        ExportActivity screen = exportScreen(d, 0);
        screen.findViewById(R.id.export_phone).performClick();
        File exported = new File(StoragePaths.externalRootPath() + "mp3work.mp3");
        // The export ends with a dialog naming the file, and up to 30000 ms is allowed for ffmpeg
        // to finish.
        TestHost.runUntil(() -> Probe.dialog() != null && Probe.shows(Probe.dialog(), "mp3work.mp3"), 30000);
        assertTrue(exported.isFile());
        // A copy of the export also lands in the works folder.
        assertTrue(new File(StoragePaths.worksDirPath() + "mp3work.mp3").isFile());
        assertEquals("mp3", probe(exported, "stream=codec_name"));
        // The duration must be within 0.15 s of the 2 s tone.
        assertEquals(2.0, Double.parseDouble(probe(exported, "format=duration")), 0.15);
        assertEquals(d.aigc, probe(exported, "format_tags=AIGC"));
        // The exported file name is written back to the stored row.
        assertEquals("mp3work.mp3", stored(d.ID).mp3worksName);

        // "other": the finished MP3 goes to the system chooser as an audio stream
        Thread.sleep(850);
        screen.findViewById(R.id.export_other).performClick();
        Intent chooser = Probe.started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // J46: an unpaid work the coins don't cover is not exported; signed out, the user is asked to sign in
    @Test
    public void unpaidWorkWithoutCoinsAsksToSignInAndExportsNothing() throws Exception {
        TTSData d = work("unpaid", 1);
        // These fields change after the first save, so update writes them to the stored row the
        // screen reads.
        d.type = 5;
        d.coins = 10;
        d.mp3Purchased = false;
        TtsDataDao.getInstance(RuntimeEnvironment.getApplication()).update(d);
        ExportActivity screen = exportScreen(d, 0);
        screen.findViewById(R.id.export_phone).performClick();
        Dialog shown = Probe.dialog();
        // The test is signed out from setUp, so the user is asked to sign in instead of paying.
        assertTrue(Probe.shows(shown, screen.getString(R.string.please_log_in_and_use)));
        assertFalse(new File(StoragePaths.externalRootPath() + "unpaid.mp3").exists());
        // The stored row remains unpaid.
        assertFalse(stored(d.ID).mp3Purchased);
    }

    // J47
    @Test
    public void videoExportGivesAnMp4WithAudioAndVideo() throws Exception {
        faceImages();
        TTSData d = work("videowork", 2);
        ExportActivity screen = exportScreen(d, 1);
        screen.findViewById(R.id.m_export_phone_ll).performClick();
        // Video encoding gets up to 60000 ms.
        TestHost.runUntil(() -> Probe.dialog() != null && Probe.shows(Probe.dialog(), "videowork.mp4"), 60000);
        File mp4 = new File(StoragePaths.externalRootPath() + "videowork.mp4");
        // The file must hold exactly one video and one audio stream, in that order.
        assertEquals("video\naudio", probe(mp4, "stream=codec_type"));
        // one frame a second: the video may end up to a second after the audio
        assertEquals(2.0, Double.parseDouble(probe(mp4, "format=duration")), 1.0);
    }

    // J47: saved to the album, the video goes into the media store as a pending row written through its URI,
    // with no file path (a device refuses _data from API 29 on); both when it is made and when it is there
    @Test
    public void albumExportWritesTheVideoThroughItsMediaStoreRow() throws Exception {
        faceImages();
        TTSData d = work("albumwork", 2);
        ExportActivity screen = exportScreen(d, 1);
        // Robolectric's resolver records inserts and routes bytes written to a registered URI into
        // a stream.
        ShadowContentResolver store = shadowOf(screen.getContentResolver());
        Uri videos = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        java.io.ByteArrayOutputStream made = new java.io.ByteArrayOutputStream(), again = new java.io.ByteArrayOutputStream();
        // Resetting the insert ids lets the two inserts map to the URIs ending in 1 and 2 that the
        // streams below are registered for.
        store.setNextDatabaseIdForInserts(0);
        store.registerOutputStream(Uri.withAppendedPath(videos, "1"), made);
        store.registerOutputStream(Uri.withAppendedPath(videos, "2"), again);
        screen.findViewById(R.id.m_export_album_ll).performClick();
        // The first tap builds the MP4 and writes it to the store, and the toast marks the end.
        TestHost.runUntil(() -> "MP4文件已添加到相册".equals(ShadowToast.getTextOfLatestToast()), 60000);
        Thread.sleep(850);
        // The second tap finds the MP4 already built and writes it into a new row.
        screen.findViewById(R.id.m_export_album_ll).performClick();
        byte[] mp4 = Files.readAllBytes(new File(StoragePaths.externalRootPath() + "albumwork.mp4").toPath());
        // Both rows received the exported file byte for byte.
        assertTrue(Arrays.equals(mp4, made.toByteArray()));
        assertTrue(Arrays.equals(mp4, again.toByteArray()));
        assertEquals(2, store.getInsertStatements().size());
        for (ShadowContentResolver.InsertStatement row : store.getInsertStatements()) {
            // No DATA column is set, so the file reaches the store only through the row's output
            // stream.
            assertFalse(row.getContentValues().containsKey(MediaStore.Video.Media.DATA));
            assertEquals(Environment.DIRECTORY_MOVIES, row.getContentValues().getAsString(MediaStore.Video.Media.RELATIVE_PATH));
            // Each row goes in with IS_PENDING set to 1 under the Movies folder.
            assertEquals(Integer.valueOf(1), row.getContentValues().getAsInteger(MediaStore.Video.Media.IS_PENDING));
        }
    }

    // J48: a work sent to a U-disk is uploaded, then the U-disk screen opens and finds it there
    @Test
    public void uDiskExportUploadsTheWorkThenTheUDiskScreenFindsIt() throws Exception {
        // The upload requires an account.
        TestLogin.login(RuntimeEnvironment.getApplication());
        TTSData d = work("udiskwork", 1);
        ExportActivity screen = exportScreen(d, 0);
        screen.findViewById(R.id.export_u_storage).performClick();
        // The U-disk screen is started only after the upload, so waiting for its intent, with
        // 30000 as the limit, waits for the upload.
        Intent uDisk = Probe.awaitStarted(screen, 30000);
        assertEquals(ExportUStorageActivity.class.getName(), uDisk.getComponent().getClassName());
        // Robolectric records started intents without launching them, so the screen is built from
        // the intent by hand.
        ActivityController<ExportUStorageActivity> c = Robolectric.buildActivity(ExportUStorageActivity.class, uDisk).setup();
        opened.add(c);
        TextView status = c.get().findViewById(R.id.m_status_tv);
        TestHost.runUntil(() -> "导出成功，文件已保存到U盘".equals(status.getText().toString()), 10000);
    }

    // J49
    @Test
    public void subtitleVideoCarriesTheSrtBurntIn() throws Exception {
        faceImages();
        TTSData d = work("subwork", 3);
        ExportActivity screen = exportScreen(d, 1);
        screen.findViewById(R.id.export_subtitle_ll).performClick();
        File out = new File(StoragePaths.externalRootPath() + "subwork[Subtitle].mp4");
        // The dialog shows a path ending in /peiyine/ plus the subtitled name.
        TestHost.runUntil(() -> Probe.dialog() != null && Probe.shows(Probe.dialog(), "/peiyine/subwork[Subtitle].mp4"), 60000);
        assertTrue(out.isFile());
        // The .srt is named by the work's time as formatted by TimeUtil.formatFileTime, inside the
        // voice data folder.
        String srt = new String(Files.readAllBytes(new File(StoragePaths.voiceDataDirPath() + TimeUtil.formatFileTime(d.time) + ".srt").toPath()), "UTF-8");
        // The first cue starts at zero, and the first line's words appear joined as HELLOWORLD.
        assertTrue(srt, srt.contains("00:00:00,000 --> ") && srt.contains("HELLOWORLD"));
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        // the same video without the subtitles (the step before burning them) looks different
        File plain = new File(StoragePaths.rootTmpDirPath() + "subwork.mp4");
        // Grabbed 1 s frames of the plain tmp video and the burnt one must differ, showing the
        // subtitles were drawn.
        assertFalse(Arrays.equals(frame(plain), frame(out)));
    }

    // J51
    @Test
    public void lrcExportWritesTheFileAndSharesItsUploadedLink() throws Exception {
        File lrc = tmp.newFile("song.lrc");
        Files.write(lrc.toPath(), "[00:00.00]HELLO WORLD.\n".getBytes("UTF-8"));
        TTSData d = work("lrcwork", 1);
        d.lrcFileName = lrc.getPath();
        Activity activity = host();
        ShareExportManager manager = ShareExportManager.getInstance(activity);
        manager.setData(d);
        // The card export copies the lyrics into the works folder before returning, since the file
        // is checked right after the call.
        manager.export(BaseShareExportVoiceDataManage.ExportType.ExportCardType);
        File works = new File(StoragePaths.worksDirPath() + "lrcwork.lrc");
        assertTrue(Arrays.equals(Files.readAllBytes(lrc.toPath()), Files.readAllBytes(works.toPath())));
        assertTrue(Probe.shows(Probe.dialog(), "lrcwork.lrc"));

        // The link export uploads the lyrics, sets d.ossLrcUrl and opens the chooser with that URL
        // as its text.
        manager.export(BaseShareExportVoiceDataManage.ExportType.ExportLinkType);
        TestHost.runUntil(() -> d.ossLrcUrl != null, 10000);
        Intent chooser = Probe.started(activity);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(d.ossLrcUrl, send.getStringExtra(Intent.EXTRA_TEXT));
        // Fetching the URL returns the original bytes, and the stored row keeps that URL.
        assertTrue(Arrays.equals(Files.readAllBytes(lrc.toPath()), fetch(d.ossLrcUrl)));
        assertEquals(d.ossLrcUrl, stored(d.ID).ossLrcUrl);
    }

    // J53
    @Test
    public void publishingAWorkGetsAShareUrlFromTheServer() throws Exception {
        boolean[] loaded = {false};
        RemoteConfig.getInstance().loadConfig(() -> loaded[0] = true);
        // The remote config is loaded before sharing starts.
        TestHost.runUntil(() -> loaded[0], 10000);
        TestLogin.login(RuntimeEnvironment.getApplication());
        TTSData d = work("sharework", 1);
        File lrc = tmp.newFile("share.lrc");
        Files.write(lrc.toPath(), "[00:00.00]HELLO WORLD.\n".getBytes("UTF-8"));
        d.lrcFileName = lrc.getPath();
        Activity activity = host();
        ShareExportManage.getInstance(activity).share(d, activity);
        // Sharing ends with a VoiceShareDialog, and by then shareUrl and the uploads are set on d.
        TestHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof VoiceShareDialog, 20000);
        // The share page is served by the test server under /share?id=.
        assertTrue(d.shareUrl, d.shareUrl.startsWith(TestHost.server().baseUrl() + "/share?id="));
        assertEquals(d.shareUrl, stored(d.ID).shareUrl);
        String page = new String(fetch(d.shareUrl), "UTF-8");
        // The page names the work and links its uploaded MP3.
        assertTrue(page, page.contains("sharework") && page.contains(d.ossMp3Url));

        // the uploaded audio comes back over HTTP as it was
        boolean[] got = {false};
        // Downloads the uploaded MP3 into the temporary folder as back.mp3. Any onError fails the
        // test.
        ExportShareManager.getInstance().downloadAndShare(d.ossMp3Url, tmp.getRoot().getPath() + "/", "back.mp3",
                new BaseShareExportVoiceDataManage.ExportCallback() {
                    @Override public void onSuccess() { got[0] = true; }
                    @Override public void onError(String msg) { throw new AssertionError(msg); }
                });
        TestHost.runUntil(() -> got[0], 10000);
        // Byte equality with the source shows the upload and download kept the audio unchanged.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(d.rawPcmFileName).toPath()),
                Files.readAllBytes(new File(tmp.getRoot(), "back.mp3").toPath())));
    }

    // J53: the "cloud" channel of the works list (MyRecordFragment) publishes the saved cloud work
    @Test
    public void cloudChannelUploadsAudioAndLyricsToTheSavedCloudWork() throws Exception {
        TestLogin.login(RuntimeEnvironment.getApplication());
        TTSData d = work("cloudshare", 1);
        File lrc = tmp.newFile("cloud.lrc");
        Files.write(lrc.toPath(), "[00:00.00]HELLO WORLD.\n".getBytes("UTF-8"));
        d.lrcFileName = lrc.getPath();
        String[] added = {null};
        // addCloud saves the work as a cloud entry and answers with JSON whose data field is its
        // id.
        new CloudDubbingApi(RuntimeEnvironment.getApplication()).addCloud(d, new StatusCallback() {
            @Override public void onSuccess(String result) { added[0] = result; }
            @Override public void onFailed(String msg) { throw new AssertionError(msg); }
        });
        TestHost.runUntil(() -> added[0] != null, 10000);
        // The id goes on the work, so the cloud share updates that saved entry.
        d.uploadId = new JSONObject(added[0]).getInt("data");

        RefreshEvents events = RefreshEvents.listen();
        try {
            // Two host activities are built, one for the manager and one for the call, and close()
            // destroys both.
            ShareExportManage.getInstance(host()).prepareShare(d, "cloud", host());
            // Up to 20000 ms for the share_cloud event. The finally stops the listener even when
            // an assertion fails.
            TestHost.runUntil(() -> events.last("share_cloud") != null, 20000);
            assertEquals(d, events.last("share_cloud").getData());
            assertNotNull(events.last("updatacloud"));
        } finally {
            events.stop();
        }
        // The uploaded audio and lyrics come back unchanged, and the stored row holds both URLs.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(d.rawPcmFileName).toPath()), fetch(d.ossMp3Url)));
        assertTrue(Arrays.equals(Files.readAllBytes(lrc.toPath()), fetch(d.ossLrcUrl)));
        TTSData row = stored(d.ID);
        assertEquals(d.ossMp3Url, row.ossMp3Url);
        assertEquals(d.ossLrcUrl, row.ossLrcUrl);
    }

    /** What an export reported to ExportActivity's callback. */
    static class Outcome implements ExportShareManager2.ExportCallback {
        /**
         * Stays null until onFinish runs, so export() can poll it and tell "not yet" apart from
         * false.
         */
        Boolean success;

        @Override public void onFinish(boolean ok) { success = ok; }
        /**
         * Data updates are ignored, since only the outcome is checked.
         */
        @Override public void onData(TTSData data) { }
    }

    Outcome export(TTSData d, BaseShareExportVoiceDataManage.ExportType type) throws Exception {
        Outcome o = new Outcome();
        Activity activity = host();
        // setDataAndPrice returns the manager, so the export call chains onto it. The source "tts"
        // matches exportScreen.
        ExportShareManager2.getInstance(activity).setDataAndPrice(d).export(activity, "tts", type, o);
        TestHost.runUntil(() -> o.success != null, 30000);
        return o;
    }

    // J46, J47: a work whose audio is gone fails to the callback, unless its upload can be fetched back
    @Test
    public void aWorkWithoutItsAudioFailsOrIsFetchedFromItsUpload() throws Exception {
        TTSData lost = work("lostwork", 1);
        // With its audio deleted and no upload URL, the video export must report false.
        new File(lost.rawPcmFileName).delete();
        assertFalse(export(lost, BaseShareExportVoiceDataManage.ExportType.ExportVideoType).success);

        // A URL the server cannot serve still fails, this time for the export to other apps.
        lost.ossMp3Url = TestHost.server().baseUrl() + "/files/no-such-file.mp3";
        assertFalse(export(lost, BaseShareExportVoiceDataManage.ExportType.ExportToOther).success);

        TTSData cloud = work("cloudwork", 2);
        File source = new File(cloud.rawPcmFileName);
        boolean[] up = {false};
        // The audio is uploaded first, so once the local file is deleted the card export can only
        // succeed by fetching it back.
        ExportShareManager.getInstance().uploadAudio(cloud, "test", source.getPath(), false,
                new BaseShareExportVoiceDataManage.ExportCallback() {
                    @Override public void onSuccess() { up[0] = true; }
                    @Override public void onError(String msg) { throw new AssertionError(msg); }
                }, RuntimeEnvironment.getApplication());
        TestHost.runUntil(() -> up[0], 10000);
        source.delete();
        assertTrue(export(cloud, BaseShareExportVoiceDataManage.ExportType.ExportCardType).success);
        File exported = new File(StoragePaths.externalRootPath() + "cloudwork.mp3");
        // The fetched copy is again a 2 s MP3, within 0.15 s.
        assertEquals(2.0, Double.parseDouble(probe(exported, "format=duration")), 0.15);
    }
}
