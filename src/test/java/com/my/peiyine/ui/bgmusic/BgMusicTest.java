/*
 * Checks the background music picker end to end. It covers SelectMusicActivity with its online and
 * local tabs, LocalMusicVideoActivity importing device audio and video, and what they record: the
 * SettingsStore background-music fields, files under StoragePaths.musicDirPath() and
 * AudioRecordDao entries. Before each test a test ContentProvider, Media, is registered under the
 * authority "media". It answers every query from two static row lists the test fills, so the
 * pickers list only files the test itself made. Online steps wait on remote lists and downloads
 * through TestHost.runUntil. Import steps build real media files, one of them by running the
 * ffmpeg command-line tool.
 */
package com.my.peiyine.ui.bgmusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.TestHost;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.business.db.AudioRecordDao;
import com.my.peiyine.dialog.DownloadDialog;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.ui.fragment.LocalMusicFragment;
import com.my.peiyine.ui.fragment.LocalMusicSelectFragment;
import com.my.peiyine.ui.fragment.LocalVideoSelectFragment;
import com.my.peiyine.ui.fragment.OnlineMusicFragment;
import com.my.peiyine.ui.fragment.PlayerFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Background music: online music, music off, importing from the device, the local music list. */
@RunWith(RobolectricTestRunner.class)
public class BgMusicTest {
    /**
     * Holds the source files the import test creates; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The device's media store, listing the files the test made. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so tests can only reach
         * the rows this way; setUp clears both lists so rows never carry over between tests.
         */
        static final List<Object[]> audio = new ArrayList<>();
        static final List<Object[]> video = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the projection the caller asked for. Arrays.copyOf
            // pads each row with nulls or cuts it to that length, so row values must be given in
            // the projection's order. For example, an audio row with six values queried with a
            // four-column projection keeps only its first four.
            MatrixCursor c = new MatrixCursor(projection);
            // Any URI containing "video" is served the video rows and every other URI the audio
            // rows; selection, arguments and sort order are ignored.
            for (Object[] row : uri.toString().contains("video") ? video : audio) {
                c.addRow(java.util.Arrays.copyOf(row, projection.length));
            }
            return c;
        }

        /**
         * Only query is used by the pickers here, so the write operations do nothing and report no
         * change.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        Probe.device();
        Media.audio.clear();
        Media.video.clear();
        // Registered after the lists are cleared, so the first query of a test already sees an
        // empty store.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /**
     * Every test opens the picker with type 0.
     */
    static SelectMusicActivity select(int type) {
        android.content.Intent i = new android.content.Intent(RuntimeEnvironment.getApplication(), SelectMusicActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(SelectMusicActivity.class, i).setup().get();
    }

    static com.my.peiyine.bl.bizinterface.model.BgMusicItem item(ListView list, int row) {
        return (com.my.peiyine.bl.bizinterface.model.BgMusicItem) list.getAdapter().getItem(row);
    }

    // J36
    @Test
    public void onlineMusicIsDownloadedConvertedAndBecomesTheBackgroundMusic() throws Exception {
        RefreshEvents events = RefreshEvents.listen();
        SelectMusicActivity screen = select(0);
        PlayerFragment category = Probe.fragment(screen, PlayerFragment.class);
        ListView list = category.getView().findViewById(R.id.anchors_list);
        // More than one row is required because row 0 may be the "免费音乐" entry, which the next
        // lines skip.
        TestHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000);
        Probe.readableTabs(Probe.fragment(screen, OnlineMusicFragment.class).getView().findViewById(R.id.tl_1));
        // Chooses row 1 when row 0 is "免费音乐", otherwise row 0; its name and id are read before
        // tapping so they can be checked afterwards.
        int row = "免费音乐".equals(item(list, 0).name) ? 1 : 0;
        String name = item(list, row).name;
        String id = item(list, row).getId();

        // The first tap only starts the download; the wait watches the DownloadManage task with
        // this item's id until it is Finished, for up to 20000 ms.
        shadowOf(list).performItemClick(row);
        TestHost.runUntil(() -> {
            DownloadTask t = DownloadManage.getInstance().getTask(id);
            return t != null && t.status == DownloadTask.Status.Finished;
        }, 20000);
        Thread.sleep(1100); // a second tap within a second is refused as too fast
        // The second tap, on the downloaded item, is what leads to the confirm dialog.
        shadowOf(list).performItemClick(row);
        // the screens open the picker in mode 0: the choice is confirmed in a dialog
        TestHost.runUntil(() -> Probe.dialog() instanceof DownloadDialog, 20000);
        assertTrue(Probe.shows(Probe.dialog(), name));
        Probe.click(Probe.dialog(), R.id.m_sure_tv);
        assertTrue(screen.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(name, SettingsStore.getInstance().getBackgroundMusicName());
        assertTrue(SettingsStore.getInstance().isBackgroundMusic());
        // The stored path has no extension and is saved as "name;path". The converted file itself
        // is that path plus ".mp3".
        String path = StoragePaths.musicDirPath() + name;
        assertEquals(name + ";" + path, SettingsStore.getInstance().getBackgroundMusicPath());
        assertTrue(new File(path + ".mp3").length() > 0);
        assertNotNull(events.last("music"));
        events.stop();
    }

    // J37
    @Test
    public void musicIsSwitchedOffFromTheOnlineOrTheLocalList() throws Exception {
        // Setting a name and turning music on first makes the reset below visible.
        SettingsStore.getInstance().setBackgroundMusicName("某音乐");
        SettingsStore.getInstance().setIsBackgroundMusic(true);
        SelectMusicActivity screen = select(0);
        PlayerFragment category = Probe.fragment(screen, PlayerFragment.class);
        // The no-music button on the online tab clears the name to "", turns music off and
        // finishes the screen.
        Probe.tap(category.getView(), R.id.m_no_music_tv);
        assertEquals("", SettingsStore.getInstance().getBackgroundMusicName());
        assertFalse(SettingsStore.getInstance().isBackgroundMusic());
        assertTrue(screen.isFinishing());

        SettingsStore.getInstance().setBackgroundMusicName("某音乐");
        SettingsStore.getInstance().setIsBackgroundMusic(true);
        SelectMusicActivity again = select(0);
        ((ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        LocalMusicFragment local = Probe.fragment(again, LocalMusicFragment.class);
        Probe.tap(local.getView(), R.id.m_left_tv);
        assertEquals("", SettingsStore.getInstance().getBackgroundMusicName());
        assertFalse(SettingsStore.getInstance().isBackgroundMusic());
        assertTrue(again.isFinishing());
    }

    // J39, J38
    @Test
    public void deviceAudioAndVideoAreImportedListedAndDeleted() throws Exception {
        File song = Probe.tone(tmp.getRoot(), "歌曲.mp3", 2);
        // Values follow the projection order, ending with a duration of 2000 and the artist; the
        // file name minus its extension is the title "歌曲".
        Media.audio.add(new Object[]{1, "歌曲", song.getPath(), song.length(), 2000, "歌手"});
        File clip = new File(tmp.getRoot(), "clip.mp4");
        // Builds a 2-second 64x64 blue clip with a 300 Hz tone, and -shortest ends it at the
        // shorter input. This needs ffmpeg on the PATH, and exit code 0 is asserted.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=300:duration=2",
                "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=2", "-shortest", clip.getPath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        Media.video.add(new Object[]{2, "短片", clip.getPath(), clip.length(), 2000});

        LocalMusicVideoActivity picker = Robolectric.buildActivity(LocalMusicVideoActivity.class).setup().get();
        // The music statement dialog shows on the first open only; the second picker below asserts
        // that none appears.
        assertNotNull("the music statement shows once", Probe.dialog());
        Probe.dialog().dismiss();
        LocalMusicSelectFragment songs = Probe.fragment(picker, LocalMusicSelectFragment.class);
        ListView songList = songs.getView().findViewById(R.id.m_local_lv);
        TestHost.runUntil(() -> songList.getAdapter() != null && songList.getAdapter().getCount() == 1, 10000);
        // getView builds a fresh row from the adapter, so the use button can be clicked without
        // the list being laid out.
        songList.getAdapter().getView(0, null, songList).findViewById(R.id.m_use_tv).performClick();
        Probe.idle();
        // Using a device song copies it into the music directory under its file name, makes it the
        // background music, records it as "ChoiceMusic" and finishes the picker.
        assertTrue(new File(StoragePaths.musicDirPath() + "歌曲.mp3").length() > 0);
        assertEquals("歌曲", SettingsStore.getInstance().getBackgroundMusicName());
        assertTrue(AudioRecordDao.getInstance(picker).existsByName("歌曲", "ChoiceMusic"));
        assertTrue(picker.isFinishing());

        LocalMusicVideoActivity picker2 = Robolectric.buildActivity(LocalMusicVideoActivity.class).setup().get();
        assertEquals(null, Probe.dialog());
        picker2.viewPager.setCurrentItem(1, false);
        LocalVideoSelectFragment clips = Probe.fragment(picker2, LocalVideoSelectFragment.class);
        ListView clipList = clips.getView().findViewById(R.id.m_local_lv);
        TestHost.runUntil(() -> clipList.getAdapter() != null && clipList.getAdapter().getCount() == 1, 10000);
        // Using a clip extracts its sound into "短片.mp3" in the background, so the test waits for
        // the picker to finish before checking the file.
        clipList.getAdapter().getView(0, null, clipList).findViewById(R.id.m_use_tv).performClick();
        TestHost.runUntil(picker2::isFinishing, 20000);
        assertTrue(new File(StoragePaths.musicDirPath() + "短片.mp3").length() > 0);
        assertEquals("短片", SettingsStore.getInstance().getBackgroundMusicName());

        // the local list shows both; delete them all
        SelectMusicActivity screen = select(0);
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        LocalMusicFragment local = Probe.fragment(screen, LocalMusicFragment.class);
        ListView mine = local.getView().findViewById(R.id.m_music_lv);
        // The local list shows the imported song and the clip's audio: two entries.
        assertEquals(2, mine.getAdapter().getCount());
        // After the two m_delete_ll taps and the m_right_tv tap, the list must be empty, the song
        // file gone and the clip's "ChoiceMusic" record removed.
        Probe.tap(local.getView(), R.id.m_delete_ll);
        Probe.tap(local.getView(), R.id.m_delete_ll);
        Probe.tap(local.getView(), R.id.m_right_tv);
        assertEquals(0, mine.getAdapter().getCount());
        assertFalse(new File(StoragePaths.musicDirPath() + "歌曲.mp3").exists());
        assertFalse(AudioRecordDao.getInstance(screen).existsByName("短片", "ChoiceMusic"));
    }
}
