/*
 * Robolectric tests for the works tab in HomeActivity: the record list in MyRecordFragment, each
 * row's actions, the screens those actions open, and direct calls to the cloud album and work
 * services. TestScreens.start and closeAll bracket every test. Helpers save TTSData rows through
 * TtsDataDao, open the tab and find its child fragments, and force a layout so RecyclerView
 * holders exist. They also turn callback-style requests into blocking calls by polling with
 * TestHost.runUntil. List reloads are triggered by posting RefreshEvents on the RxBus "refresh"
 * tag and then idling the main looper. Started activities are taken from the home screen's shadow
 * queue through started().
 */
package com.my.peiyine.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.Probe;
import com.my.peiyine.TestHost;
import com.my.peiyine.TestScreens;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.cloud.file.PcmShareConverter;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.ui.exportshare.ExportActivity;
import com.my.peiyine.ui.works.AddWorksActivity;
import com.my.peiyine.bl.bizinterface.AlbumService;
import com.my.peiyine.dialog.BindPhoneDialog;
import com.my.peiyine.dialog.CategoryDialog;
import com.my.peiyine.dialog.CheckShareDialog;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.peiyine.dialog.WorksPopup;
import com.my.peiyine.ui.main.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.GridView;
import android.widget.TextView;
import android.content.Context;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.bl.bizinterface.CloudDubbingApi;
import com.my.peiyine.bl.bizinterface.ThirdPartyLogin;
import com.my.peiyine.bl.bizinterface.WorkRemoteService;
import com.my.peiyine.bl.rxbus.MusicEvent;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.dialog.MoreDialog;
import com.my.peiyine.ui.play.PlayActivity2;
import com.my.peiyine.ui.works.AddToWorksActivity;
import com.my.peiyine.ui.works.RemarkActivity;
import com.my.peiyine.ui.tts.MultiDubbingActivity;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** W: the works tab, my records and their actions. */
@RunWith(RobolectricTestRunner.class)
public class WorksScreensTest {
    /**
     * Set by openWorksTab(). started() reads from it, so a test must open the tab before calling
     * started().
     */
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestScreens.start();
    }

    @After
    public void closeScreens() {
        TestScreens.closeAll();
    }

    /**
     * Saves a local record with a fixed time, a duration of 3000 and the given upload id, taking
     * textLength from the text. It returns the saved object so callers can change it further.
     */
    static TTSData record(String text, String voice, int uploadId) {
        TTSData d = new TTSData();
        d.text = text;
        d.textLength = text.length();
        d.voiceName = voice;
        d.time = "2026-12-15 08:00:00";
        d.uploadId = uploadId;
        d.duration = 3000;
        TtsDataDao.getInstance(RuntimeEnvironment.getApplication()).save(d);
        return d;
    }

    /**
     * Tapping the works button only schedules the fragment change; idling the main looper commits
     * it before the fragments are searched. A missing WorkFragment fails the test with an
     * AssertionError.
     */
    WorkFragment openWorksTab() {
        home = TestScreens.open(HomeActivity.class, null);
        home.findViewById(R.id.m_work_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkFragment) return (WorkFragment) f;
        }
        throw new AssertionError("no works tab");
    }

    /**
     * The pager's pages are children of WorkFragment, so they are found in its child fragment
     * manager, not the activity's.
     */
    static <T extends Fragment> T page(WorkFragment work, Class<T> type) {
        for (Fragment f : work.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type);
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out. Forcing an exact
     * 480×800 pass makes holders for the visible positions; a position outside that area still
     * returns null.
     */
    static RecyclerView.ViewHolder row(MyRecordFragment records, int position) {
        RecyclerView list = records.getView().findViewById(R.id.m_record_lv);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Each call consumes one started intent from the queue and returns null once the queue is
     * empty, so tests read them in the order the screens were started.
     */
    Intent started() {
        return shadowOf(home).getNextStartedActivity();
    }

    // J42
    @Test
    public void worksTabShowsRecordsAndCollectionsAndSwitchesPages() {
        // Listening begins before the tab opens, so the "is_real_login" event posted while the tab
        // opens is caught.
        RefreshEvents events = RefreshEvents.listen();
        WorkFragment work = openWorksTab();
        ViewPager pager = work.getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(page(work, MyRecordFragment.class).isAdded());
        assertTrue(page(work, WorksFragment.class).isAdded());
        assertEquals(0, pager.getCurrentItem());

        // A "work_index" event whose index is 1 tells the works tab to switch its pager to the
        // collections page.
        RefreshEvent<Integer> toCollections = new RefreshEvent<>("work_index");
        toCollections.index = 1;
        RxBus.get().post("refresh", toCollections);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(events.last("is_real_login"));
        events.stop();
    }

    // J43
    @Test
    public void loggedOutRecordsAreListedNewestFirstOrEmptyViewShown() {
        MyRecordFragment records = page(openWorksTab(), MyRecordFragment.class);
        // Signed out with no records, only the empty view is shown.
        assertEquals(View.VISIBLE, records.getView().findViewById(R.id.m_empty_ll).getVisibility());

        record("第一条", "小美", 0);
        record("第二条", "小美", 11);
        // "save_file" makes the record page reload from the database. Both records carry the same
        // time, yet the one saved later is listed first.
        RefreshEvent<Integer> saved = new RefreshEvent<>("save_file");
        RxBus.get().post("refresh", saved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, records.getView().findViewById(R.id.m_empty_ll).getVisibility());
        assertEquals(2, records.recordAdapter.getListSize());
        assertEquals("第二条", records.recordAdapter.getItem(0).text);
    }

    /** Uploads a work the way the app does (2001) and returns its cloud id. */
    static int upload(TTSData data) throws Exception {
        // A one-slot array lets the anonymous callback hand its reply back to this method.
        String[] reply = {null};
        new CloudDubbingApi(RuntimeEnvironment.getApplication()).addCloud(data, new StatusCallback() {
            @Override public void onSuccess(String result) { reply[0] = result; }
            // A failure reply starts with "x" and is not JSON, so parsing it below throws and the
            // test fails with the server's message.
            @Override public void onFailed(String message) { reply[0] = "x" + message; }
        });
        TestHost.runUntil(() -> reply[0] != null, 10000);
        // The new work's cloud id is read from the integer "data" field of the reply.
        return new JSONObject(reply[0]).getInt("data");
    }

    static List<String> cloudWorks(String userId) throws Exception {
        String[] reply = {null};
        new WorkRemoteService(RuntimeEnvironment.getApplication()).queryWorks("", "1", userId, new StatusCallback() {
            @Override public void onSuccess(String result) { reply[0] = result; }
            // A failed query becomes "{}", which yields an empty list rather than an exception.
            @Override public void onFailed(String message) { reply[0] = "{}"; }
        });
        TestHost.runUntil(() -> reply[0] != null, 10000);
        JSONArray data = new JSONObject(reply[0]).optJSONArray("data");
        List<String> ids = new ArrayList<>();
        // The loop guard also covers a reply that has no "data" array, returning an empty list in
        // that case.
        for (int i = 0; data != null && i < data.length(); i++) ids.add(data.getJSONObject(i).getString("id"));
        return ids;
    }

    MoreDialog more(MyRecordFragment records, int position) {
        // The row's more button opens the action dialog; idling lets it show before it is fetched
        // as the latest dialog.
        row(records, position).itemView.findViewById(R.id.m_more_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MoreDialog) ShadowDialog.getLatestDialog();
    }

    // J43, J44, J55: logged in, the cloud works are merged into the database and listed; a work only
    // in the cloud keeps its text and voice, so it plays and opens the editor
    @Test
    public void loggedInCloudWorksAreMergedIntoTheList() throws Exception {
        // Both works are uploaded first. Only the second also gets a local record under its cloud
        // id, so the first exists only in the cloud.
        TestScreens.login(0);
        TTSData cloudOnly = new TTSData();
        cloudOnly.title = "云端作品";
        cloudOnly.text = "云端的文本";
        cloudOnly.textLength = 5;
        cloudOnly.voiceName = "小美";
        cloudOnly.ossMp3Url = "http://127.0.0.1/a.mp3";
        int cloudId = upload(cloudOnly);
        TTSData local = new TTSData();
        local.title = "云端标题";
        local.text = "本地的文本";
        local.ossMp3Url = "http://127.0.0.1/b.mp3";
        int localId = upload(local);
        // The local record is saved under the second work's cloud id; the assertion below shows
        // the cloud title replacing the local one after the merge.
        record("本地的文本", "小美", localId).title = "旧标题";

        MyRecordFragment records = page(openWorksTab(), MyRecordFragment.class);
        // The merge runs asynchronously after the tab opens, so the test waits until both works
        // are listed.
        TestHost.runUntil(() -> records.recordAdapter.getListSize() == 2, 10000);
        TTSData merged = TtsDataDao.getInstance(home).findById(String.valueOf(localId));
        assertEquals("云端标题", merged.title);
        TTSData added = TtsDataDao.getInstance(home).findById(String.valueOf(cloudId));
        assertEquals("云端作品", added.title);
        // A work brought in from the cloud is stored with type 5.
        assertEquals(5, added.type);
        assertNotNull(row(records, 0));
        // the tip stands above the list, not over its first row
        View tip = records.getView().findViewById(R.id.m_tip_ll);
        assertTrue(tip.isShown());
        int[] tipAt = new int[2], listAt = new int[2];
        tip.getLocationInWindow(tipAt);
        records.getView().findViewById(R.id.m_record_lv).getLocationInWindow(listAt);
        // The list's top edge must be at or below the tip's bottom edge.
        assertTrue(listAt[1] >= tipAt[1] + tip.getHeight());
        assertEquals("云端的文本", added.text);
        assertEquals("小美", added.voiceName);
        assertEquals(5, added.textLength);
        // The merged order is not fixed, so the cloud-only row is located by its upload id.
        int pos = records.recordAdapter.getItem(0).uploadId == cloudId ? 0 : 1;
        row(records, pos).itemView.findViewById(R.id.m_play_ll).performClick();
        // Editing a single-voice work puts its text in the "cache" key and opens HomeActivity.
        more(records, pos).findViewById(R.id.m_edit_tv).performClick();
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("云端的文本", PrefsHelper.get(home, "cache", ""));
    }

    // J44: after a drag the moved row opens the record at its new place
    @Test
    public void aDraggedRowOpensItsRecordAtItsNewPlace() {
        record("第一条", "小美", 0);
        record("第二条", "小美", 0);
        MyRecordFragment records = page(openWorksTab(), MyRecordFragment.class);
        // Laying out the list first creates the holders that moveItem and the later click rely on.
        row(records, 0);
        records.recordAdapter.moveItem(0, 1);
        row(records, 1).itemView.findViewById(R.id.m_root_rl).performClick();
        // The "pos" extra follows the adapter's order after the move, not the order in which the
        // rows were saved.
        assertEquals(1, started().getIntExtra("pos", -1));
    }

    // J44
    @Test
    public void tappingARecordOpensThePlayerAndLoopPlaysAFreeRecord() {
        record("播放的文本", "小美", 0);
        MyRecordFragment records = page(openWorksTab(), MyRecordFragment.class);
        row(records, 0).itemView.findViewById(R.id.m_root_rl).performClick();
        Intent play = started();
        assertEquals(PlayActivity2.class.getName(), play.getComponent().getClassName());
        // "pos" is the record's index in the list handed to the player.
        assertEquals(0, play.getIntExtra("pos", -1));
        PlayActivity2 player = TestScreens.open(PlayActivity2.class, play);
        assertEquals("播放的文本", ((TextView) player.findViewById(R.id.m_title_tv)).getText().toString());

        Music music = new Music();
        // The subscriber is registered only around the play tap, so it records just the events
        // that tap causes.
        RxBus.get().register(music);
        row(records, 0).itemView.findViewById(R.id.m_play_ll).performClick();
        // The play action is posted with a delay, so the looper is advanced 600 ms for it to
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RxBus.get().unregister(music);
        assertTrue(music.actions.contains("play_music_pcm"));
        // Playing a free record stores its position under "loop_index" for loop playback.
        assertEquals(0, PrefsHelper.get(home, "loop_index", -1));
    }

    /**
     * RxBus subscriber that records the action of every MusicEvent posted under the "music" tag on
     * the main thread.
     */
    public static class Music {
        final List<String> actions = new ArrayList<>();

        @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("music")})
        public void onMusic(MusicEvent event) {
            actions.add(event.action);
        }
    }

    // J55
    @Test
    public void editOpensTheEditorForOneVoiceAndMultiDubbingForSeveralReviseOpensRemark() {
        // Voices joined by ";" and text split by "|&|" make a multi-voice record. The single-voice
        // one is saved second, so it is listed first.
        record("两个人|&|的对话", "小美;小帅", 0);
        record("一个人说的话", "小美", 7);
        MyRecordFragment records = page(openWorksTab(), MyRecordFragment.class);
        // Row 0 is the single-voice record, so editing it opens HomeActivity with its text cached;
        // row 1 opens MultiDubbingActivity.
        more(records, 0).findViewById(R.id.m_edit_tv).performClick();
        assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("一个人说的话", PrefsHelper.get(home, "cache", ""));

        more(records, 1).findViewById(R.id.m_edit_tv).performClick();
        assertEquals(MultiDubbingActivity.class.getName(), started().getComponent().getClassName());

        // Revise hands the whole record to RemarkActivity; the upload id 7 proves it is the row-0
        // record.
        more(records, 0).findViewById(R.id.m_revise_tv).performClick();
        Intent remark = started();
        assertEquals(RemarkActivity.class.getName(), remark.getComponent().getClassName());
        assertEquals(7, ((TTSData) remark.getSerializableExtra("data")).uploadId);
    }

    // J56
    @Test
    public void deletingAnUploadedRecordRemovesItHereAndInTheCloud() throws Exception {
        String user = TestScreens.login(0);
        TTSData work = new TTSData();
        work.title = "要删的作品";
        work.text = "要删的作品";
        work.ossMp3Url = "http://127.0.0.1/c.mp3";
        int id = upload(work);
        record("要删的作品", "小美", id);
        MyRecordFragment records = page(openWorksTab(), MyRecordFragment.class);
        // Waits for the cloud sync to settle with the single record listed before deleting it.
        TestHost.runUntil(() -> records.recordAdapter.getListSize() == 1, 10000);
        more(records, 0).findViewById(R.id.m_del_tv).performClick();
        // The local row disappears at once, while the cloud deletion is only polled for below.
        assertNull(TtsDataDao.getInstance(home).findById(String.valueOf(id)));
        TestHost.runUntil(() -> {
            try {
                // The lambda cannot throw checked exceptions, so a failed query is rethrown as an
                // AssertionError.
                return cloudWorks(user).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
    }

    // J57
    @Test
    public void addToCollectionOpensThePickerWithTheWorkId() {
        record("收进作品集", "小美", 31);
        MyRecordFragment records = page(openWorksTab(), MyRecordFragment.class);
        more(records, 0).findViewById(R.id.m_add_tv).performClick();
        Intent add = started();
        assertEquals(AddToWorksActivity.class.getName(), add.getComponent().getClassName());
        // The collection picker receives the record's upload id as a string.
        assertEquals("31", add.getStringExtra("workId"));
    }

    // J45
    @Test
    public void exportButtonOpensTheExportScreenWhichRefusesARecordWithoutAudio() {
        record("导出的文本", "小美", 0);
        MyRecordFragment records = page(openWorksTab(), MyRecordFragment.class);
        row(records, 0).itemView.findViewById(R.id.m_export_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent export = started();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        // "from" set to "tts" tells the export screen that the record came from the record list.
        assertEquals("tts", export.getStringExtra("from"));

        ExportActivity screen = TestScreens.open(ExportActivity.class, export);
        // The MP4 choice swaps to the video panel and hides the audio export panel; choosing MP3
        // brings the audio panel back.
        screen.findViewById(R.id.m_export_mp4_tv).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.m_export_video_ll).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.m_export_ll).getVisibility());
        screen.findViewById(R.id.m_export_mp3_tv).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.m_export_ll).getVisibility());
        // This record has no audio file, so exporting to the phone shows the file-not-exist dialog
        // and sets no result.
        screen.findViewById(R.id.export_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(TestScreens.shows(shown, screen.getString(R.string.file_not_exist)));
        assertNull(shadowOf(screen).getResultIntent());
    }

    // J52
    @Test
    public void sharingAPricedRecordAsksToLogInAFreeOneAsksForAPhoneThenOpensRemark() throws Exception {
        TTSData priced = record("收费的作品", "小美", 0);
        // The fee is changed after saving, so update() is needed to store it.
        priced.fee = 5;
        TtsDataDao.getInstance(RuntimeEnvironment.getApplication()).update(priced);
        MyRecordFragment records = page(openWorksTab(), MyRecordFragment.class);
        row(records, 0).itemView.findViewById(R.id.m_share_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A priced work shared while signed out asks the user to sign in first.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(TestScreens.shows(ShadowDialog.getLatestDialog(), "请先去登录"));

        TestScreens.login(0);
        record("免费的作品", "小美", 0);
        // The new free record is listed first after the reload, so row 0 is now that record.
        RxBus.get().post("refresh", new RefreshEvent<Integer>("save_file"));
        shadowOf(Looper.getMainLooper()).idle();
        row(records, 0).itemView.findViewById(R.id.m_share_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Signed in without a bound phone, sharing asks for a phone number and starts nothing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        assertNull(started());

        String[] done = {null};
        // An SMS login carrying a phone number gives the account a phone, so the next share goes
        // through.
        new ThirdPartyLogin(home).login(new ThirdPartyLogin.LoginCallback() {
            @Override public void onSuccess(String message) { done[0] = "ok"; }
            @Override public void onFailed(String message) { done[0] = message; }
        }, "SMS", "13800000052", "", "手机用户", "1", "", "13800000052", "", "", "", "13800000052");
        TestHost.runUntil(() -> done[0] != null, 10000);
        record("有手机的作品", "小美", 0);
        RxBus.get().post("refresh", new RefreshEvent<Integer>("save_file"));
        shadowOf(Looper.getMainLooper()).idle();
        row(records, 0).itemView.findViewById(R.id.m_share_ll).performClick();
        Intent remark = started();
        assertEquals(RemarkActivity.class.getName(), remark.getComponent().getClassName());
        assertEquals("有手机的作品", ((TTSData) remark.getSerializableExtra("data")).text);
        // With a phone bound, sharing opens RemarkActivity in "share" mode with the record itself.
        assertEquals("share", remark.getStringExtra("type"));
    }

    // J54
    @Test
    public void namingANewWorkSavesItUploadsItAndWritesItsLyrics() throws Exception {
        String user = TestScreens.login(0);
        File lrc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "w54.lrc");
        TTSData data = new TTSData();
        // "[2秒]" is a pause mark in the text; the suggested title below drops it.
        data.text = "今天[2秒]天气很好，适合出门散步。";
        data.voiceName = "小美";
        data.time = "2026-12-15 08:00:00";
        data.duration = 6000;
        data.lrcFileName = lrc.getPath();
        // the mix lasts 6 s; a 2 s end pause leaves 2 s for the words besides the 2 s pause mark
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(StoragePaths.mixMp3Path(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemarkActivity.class).putExtra("data", data)
                .putExtra("mDelayTime", 2f);
        RemarkActivity remark = TestScreens.open(RemarkActivity.class, intent);
        EditText title = remark.findViewById(R.id.m_title_et);
        // The suggested title is the text before the first comma, with the pause mark removed.
        assertEquals("今天天气很好", title.getText().toString());

        title.setText("");
        TestScreens.click(remark.findViewById(R.id.m_sure_tv));
        // An empty name is refused with a toast and nothing is saved.
        assertEquals("请添加名称!", ShadowToast.getTextOfLatestToast());
        // TestScreens.pause() is called between the two taps on the same button.
        TestScreens.pause();
        title.setText("我的 作品");
        TestScreens.click(remark.findViewById(R.id.m_sure_tv));
        TestHost.runUntil(remark::isFinishing, 10000);
        TTSData saved = TtsDataDao.getInstance(remark).queryByUserId(user).get(0);
        // The space typed into the name is removed before the work is saved.
        assertEquals("我的作品", saved.title);
        assertTrue(saved.uploadId > 0);
        // Saving also uploads the work, and it becomes the user's only cloud work.
        assertEquals(Arrays.asList(String.valueOf(saved.uploadId)), cloudWorks(user));
        assertTrue(lrc.isFile());
        String lyrics = new String(Files.readAllBytes(lrc.toPath()), "UTF-8");
        // "[00:05.00]" is a minutes:seconds.hundredths stamp, so the second sentence starts 5 s
        // into the mix.
        assertTrue(lyrics, lyrics.contains("天气很好") && lyrics.contains("[00:05.00]适合出门散步"));
    }

    // J54: a reviewed work whose resubmission fails can be sent again
    @Test
    public void aFailedResubmissionOfAReviewedWorkLetsTheUserRetry() throws Exception {
        TestScreens.login(0);
        TTSData data = record("审核过的作品", "小美", 7);
        // ischeck set to 1 marks the work as already reviewed, which makes confirming ask before
        // resubmitting.
        data.ischeck = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemarkActivity.class).putExtra("data", data);
        RemarkActivity remark = TestScreens.open(RemarkActivity.class, intent);
        TestHost.withServerDown(() -> {
            // The first tap shows a question dialog, and confirming it sends the request while a
            // loading dialog shows.
            TestScreens.click(remark.findViewById(R.id.m_sure_tv));
            Dialog ask = ShadowDialog.getLatestDialog();
            ask.findViewById(R.id.m_sure_tv).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            TestHost.runUntil(() -> "作品修改失败,请重新提交".equals(ShadowToast.getTextOfLatestToast()), 10000);
            // After the failure toast, the loading dialog is a separate dialog from the question
            // and is dismissed, so the user can submit again.
            assertTrue(loading != ask && !loading.isShowing());
        });
    }

    // J44: a record kept only as the app's own PCM is decoded for the player
    @Test
    public void aRecordKeptAsPcmPlays() throws Exception {
        String mykj = StoragePaths.voiceDataDirPath() + "kept.mykj";
        // A one-second tone is converted into the app's own .mykj PCM file, which is all the
        // record keeps.
        PcmShareConverter.convert(Probe.tone(RuntimeEnvironment.getApplication().getCacheDir(), "kept.mp3", 1).getPath(), mykj);
        TTSData data = new TTSData();
        data.text = "本地的作品";
        data.rawPcmFileName = mykj;
        // the device's player reads audio files, not headerless PCM
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Any source reports 1000 ms, but opening the .mykj path directly fails. A 1000 seek-bar
        // maximum therefore means the player was given a decoded source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mykj), new IOException("unknown format"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity2.class)
                .putExtra("data", new ArrayList<>(Arrays.asList(data))).putExtra("pos", 0);
        PlayActivity2 player = TestScreens.open(PlayActivity2.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1000, ((SeekBar) player.findViewById(R.id.m_seek_bar)).getMax());
    }

    // J58
    @Test
    public void creatingACollectionNeedsNameIntroAndCategoryThenStoresIt() throws Exception {
        TestScreens.login(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddWorksActivity.class).putExtra("type", "add");
        AddWorksActivity add = TestScreens.open(AddWorksActivity.class, intent);
        // Validation runs in order: the name first, then the category.
        TestScreens.click(add.findViewById(R.id.m_add_tv));
        assertEquals("请输入作品集名称!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.m_name_et)).setText("我的作品集");
        ((EditText) add.findViewById(R.id.m_intro_et)).setText("简介");
        // The counter shows the intro length out of 300; "简介" is 2 characters.
        assertEquals("2/300", ((TextView) add.findViewById(R.id.m_size_tv)).getText().toString());
        TestScreens.pause();
        TestScreens.click(add.findViewById(R.id.m_add_tv));
        assertEquals("请选择作品集分类!", ShadowToast.getTextOfLatestToast());

        TestScreens.click(add.findViewById(R.id.m_cate_ll));
        Dialog categories = ShadowDialog.getLatestDialog();
        assertTrue(categories instanceof CategoryDialog);
        GridView grid = categories.findViewById(R.id.m_cate_gv);
        // Categories load asynchronously into the grid, so the test waits before picking the first
        // one.
        TestHost.runUntil(() -> grid.getAdapter().getCount() > 0, 10000);
        grid.performItemClick(null, 0, 0);
        String typeName = ((TextView) add.findViewById(R.id.m_cate_tv)).getText().toString();
        assertTrue(typeName.length() > 0);
        TestScreens.pause();
        TestScreens.click(add.findViewById(R.id.m_add_tv));
        TestHost.runUntil(add::isFinishing, 10000);
        // with a collection of that category stored, the dialog (asking 3006) lists each category once
        new File(com.my.peiyine.cloud.file.StoragePaths.cateFilePath()).delete();
        AddWorksActivity again = TestScreens.open(AddWorksActivity.class, intent);
        TestScreens.click(again.findViewById(R.id.m_cate_ll));
        GridView regrid = ShadowDialog.getLatestDialog().findViewById(R.id.m_cate_gv);
        TestHost.runUntil(() -> regrid.getAdapter().getCount() > 0, 10000);
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < regrid.getAdapter().getCount(); i++) {
            String name = ((com.my.peiyine.bl.bizinterface.model.CloudDetails) regrid.getAdapter().getItem(i)).typename;
            // Set.add returns false for a name already seen, so a repeated category fails with
            // that name as the message.
            assertTrue(name, names.add(name));
        }
        // the user's collections are listed where the app asks for them (the add-to-collection screen)
        AddToWorksActivity picker = TestScreens.open(AddToWorksActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddToWorksActivity.class).putExtra("workId", "1"));
        android.widget.ListView albums = picker.findViewById(R.id.m_works_lv);
        TestHost.runUntil(() -> albums.getAdapter().getCount() > 0, 10000);
        // The new collection is the user's only one, and its entry starts with the name given
        // above.
        assertEquals(1, albums.getAdapter().getCount());
        assertTrue(String.valueOf(albums.getAdapter().getItem(0)).startsWith("我的作品集"));
    }

    /**
     * Lets call() accept a lambda that issues any callback-based request.
     */
    interface Request {
        void send(StatusCallback callback);
    }

    /** The reply a request gives, or "failed: message". */
    static String call(Request request) throws Exception {
        // Blocks until the callback fires or ten seconds pass; a failure is turned into a reply
        // prefixed with "failed: ".
        String[] reply = {null};
        request.send(new StatusCallback() {
            @Override public void onSuccess(String result) { reply[0] = result; }
            @Override public void onFailed(String message) { reply[0] = "failed: " + message; }
        });
        TestHost.runUntil(() -> reply[0] != null, 10000);
        return reply[0];
    }

    // J59
    @Test
    public void collectionAndCommentCallsChangeTheCloudAndReportFailures() throws Exception {
        String user = TestScreens.login(0);
        Context app = RuntimeEnvironment.getApplication();
        AlbumService albums = new AlbumService(app);
        assertTrue(call(cb -> albums.getAlbumTypes(cb)).contains("\"code\":\"200\""));
        // The new album's id is read from the "data" object of the reply.
        String album = new JSONObject(call(cb -> albums.createAlbum("集", "介", "", "1", "故事", cb))).getJSONObject("data").getString("id");
        TTSData w = new TTSData();
        w.title = "作品";
        w.text = "作品";
        String work = String.valueOf(upload(w));
        assertTrue(call(cb -> albums.addWorkToAlbum(album, work, cb)).contains("200"));
        assertTrue(call(cb -> albums.getAlbumDetail(album, cb)).contains(work));
        assertTrue(call(cb -> albums.removeWorkFromAlbum(album, work, cb)).contains("200"));
        assertTrue(call(cb -> albums.deleteAlbum(album, cb)).contains("200"));
        // Deleting the same album a second time reports a failure.
        assertTrue(call(cb -> albums.deleteAlbum(album, cb)).startsWith("failed: "));

        WorkRemoteService works = new WorkRemoteService(app);
        assertTrue(call(cb -> works.addReply(work, user, user, "我", "", "好听", "0", "", "", cb)).contains("200"));
        String comments = call(cb -> works.queryComments(work, "0", user, "1", cb));
        assertTrue(comments, comments.contains(work) && comments.contains("\"info\":\"好听\""));
        assertTrue(call(cb -> works.deleteWork(work, user, cb)).contains("200"));
        assertTrue(cloudWorks(user).isEmpty());
        // Once the work is deleted, replying to it fails.
        assertTrue(call(cb -> works.addReply(work, user, user, "我", "", "好听", "0", "", "", cb)).startsWith("failed: "));
    }

    // J60, J61
    @Test
    public void shareConfirmAndWorksPopupReportTheChosenButton() {
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity activity = TestScreens.open(HomeActivity.class, null);
        List<Integer> codes = new ArrayList<>();
        CheckShareDialog cloud = new CheckShareDialog(activity);
        cloud.setType("cloud");
        // The collected codes are compared at the end; each listener appends what its dialog
        // reports.
        cloud.setExportListener(codes::add);
        cloud.show();
        assertEquals("导出MP3", ((TextView) cloud.findViewById(R.id.m_export_tv)).getText().toString());
        cloud.findViewById(R.id.m_export_tv).performClick();
        CheckShareDialog works = new CheckShareDialog(activity);
        works.setType("works");
        works.setExportListener(codes::add);
        works.show();
        works.findViewById(R.id.m_export_tv).performClick();
        // Pressing export in the "works" dialog also closes it, so it is shown again before its
        // confirm button is pressed.
        assertTrue(!works.isShowing());
        works.show();
        works.findViewById(R.id.m_sure_tv).performClick();

        WorksPopup popup = new WorksPopup(app);
        popup.setListener(codes::add);
        popup.getContentView().findViewById(R.id.m_add_tv).performClick();
        popup.getContentView().findViewById(R.id.m_edit_tv).performClick();
        // Five clicks feed the list, and the expected list fixes which codes they report and in
        // what order.
        assertEquals(Arrays.asList(0, 1, 1, 0), codes);
    }
}
