/*
 * Robolectric tests that drive the work-settings screen and the screens around it (sentence
 * timing, speed, draft prompt, voice recorder) through their views, then check the intents,
 * results, toasts, dialogs and stored settings they leave behind. Each test builds its activity,
 * taps controls through Probe and waits on background work with TestHost.runUntil. It then reads
 * what the screen started or returned. Audio inputs are generated tone files in a per-test
 * temporary folder. The SettingsStore, DownloadManage and TTSDatabase singletons carry state from
 * one step of a test to the next, so steps within a test depend on their order.
 */
package com.my.peiyine.ui.tts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.SeekBar;

import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.SessionHolder;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.TestHost;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.bl.rxbus.RecordService;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TTSDatabase;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.dialog.BusyDialog;
import com.my.peiyine.dialog.EarnCoinDialog;
import com.my.peiyine.dialog.PayDialog;
import com.my.peiyine.ui.bgmusic.SelectMusicActivity;
import com.my.peiyine.ui.works.RemarkActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The work settings screen, paid music, the sentence editor, speed and draft dialogs, the voice recorder. */
@RunWith(RobolectricTestRunner.class)
public class WorkSettingsTest {
    /**
     * Each test gets a fresh temporary root for its generated tone files, removed afterwards, so
     * names such as voice.mp3 can be reused across tests without clashing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Probe.device();
    }

    /**
     * Builds and sets up the work-settings screen for a two-sentence work whose raw audio is the
     * given path, passing start 1.0 and end 0.5 as extras; the saving test reads both values back
     * from the naming screen's intent.
     */
    TTsSettingsActivity2 open(String voice) throws Exception {
        TTSData data = new TTSData();
        // The two sentences are joined by "|&|"; the screen shows them one per line, as the first
        // assertion of the saving test checks.
        data.text = "第一句|&|第二句";
        data.rawPcmFileName = voice;
        // A nanoTime-based filetime gives each work opened within one test its own value, so the
        // music-on and music-off screens do not share it.
        data.filetime = "" + System.nanoTime();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TTsSettingsActivity2.class)
                .putExtra("key_tts_data", data).putExtra("start", 1.0f).putExtra("end", 0.5f);
        TTsSettingsActivity2 screen = Robolectric.buildActivity(TTsSettingsActivity2.class, i).setup().get();
        // The play button is awaited for up to 5 s only when the audio file exists; for a missing
        // file the screen is returned at once, which the refused-work step relies on.
        if (new File(voice).exists()) TestHost.runUntil(() -> screen.findViewById(R.id.m_play_tv).isEnabled(), 5000);
        return screen;
    }

    // J13
    @Test
    public void savingMixesTheChosenMusicUnderTheVoiceAndOpensNaming() throws Exception {
        // Copies the bundled diamond track into the music directory, the same file the
        // cache-clearing account test expects to find restored next to this music name.
        File diamond = new File(StoragePaths.musicDirPath(), "diamond.mp3");
        FileUtil.copyRawToFile(RuntimeEnvironment.getApplication().getResources(), R.raw.diamond, diamond);
        SettingsStore.getInstance().setBackgroundMusicName("免费音乐");
        // The voice is a generated tone file written into this test's temporary folder.
        String voice = Probe.tone(tmp.getRoot(), "voice.mp3", 2).getPath();
        TTsSettingsActivity2 screen = open(voice);
        assertEquals("第一句\n第二句", Probe.text(screen, R.id.m_text_tv));
        assertEquals("免费音乐", Probe.text(screen, R.id.m_music_tv));
        Probe.tap(screen, R.id.m_save_tv);
        // The music is mixed under the voice before the naming screen starts, so this waits up to
        // 30 s for the start instead of reading it at once.
        Intent next = Probe.awaitStarted(screen, 30000);
        assertEquals(RemarkActivity.class.getName(), next.getComponent().getClassName());
        TTSData saved = (TTSData) next.getSerializableExtra("data");
        assertEquals("免费音乐", saved.bgMusicName);
        // A beforeTextTime of 1 comes from the start extra 1.0f that open passes.
        assertEquals(1, saved.beforeTextTime);
        // the naming screen times the lyrics with the end pause as well
        assertEquals(0.5f, next.getFloatExtra("mDelayTime", -1f), 0f);
        // A mixed file of non-zero length shows that the mix was actually written.
        assertTrue(new File(saved.mixPcmFileName).length() > 0);

        // music off: the voice is kept as it is
        TTsSettingsActivity2 again = open(voice);
        // The same voice is reopened in a fresh screen, and its music is switched off before
        // saving.
        Probe.tap(again, R.id.m_music_off_tv);
        assertEquals("无背景音乐", Probe.text(again, R.id.m_music_tv));
        Probe.tap(again, R.id.m_save_tv);
        // The start is read without waiting: with no music nothing is mixed, and the naming screen
        // is started straight away.
        TTSData plain = (TTSData) Probe.started(again).getSerializableExtra("data");
        assertEquals("", plain.bgMusicName);
        assertNull(plain.mixPcmFileName);

        // a work without audio is refused
        TTsSettingsActivity2 none = open(new File(tmp.getRoot(), "gone.mp3").getPath());
        // The path lies in the temporary folder but is never written, so the work has no audio;
        // idling runs the posted missing-audio toast before it is read.
        Probe.idle();
        assertEquals("作品音频不存在", ShadowToast.getTextOfLatestToast());
        Probe.tap(none, R.id.m_save_tv);
        // A refused save starts nothing, so started returns null.
        assertNull(Probe.started(none));
    }

    // J40
    @Test
    public void paidMusicMustBeUnlockedBeforeSavingOrBeSwapped() throws Exception {
        // A signed-in user is needed for the coin payments below.
        Probe.signIn();
        DownloadTask paid = new DownloadTask();
        paid.id = "paid-1";
        paid.name = "付费曲";
        paid.score = 10;
        paid.localPath = Probe.tone(tmp.getRoot(), "paid.mp3", 3).getPath();
        // The track is registered with a price of 10 and a real local file, then made the selected
        // music, so the screen treats the chosen music as locked.
        DownloadManage.getInstance().addTask(paid);
        SettingsStore.getInstance().setBackgroundMusicName("付费曲");
        TTsSettingsActivity2 screen = open(Probe.tone(tmp.getRoot(), "voice.mp3", 2).getPath());

        // pay with no coins: the coin shop opens and the music stays locked
        Probe.tap(screen, R.id.m_save_tv);
        // Saving with locked music shows a list dialog: item 0 leads to payment and item 1 to
        // swapping the music.
        shadowOf(((AlertDialog) Probe.dialog()).getListView()).performItemClick(0);
        Dialog pay = Probe.dialog();
        assertTrue(pay instanceof PayDialog);
        Probe.click(pay, R.id.m_pay_tv);
        // The payment attempt completes asynchronously, so the test waits up to 5 s for the pay
        // dialog to close before checking.
        TestHost.runUntil(() -> !pay.isShowing(), 5000);
        // The score stays at 10, so the track is still locked after the failed payment.
        assertEquals(10, paid.score);
        assertEquals("com.my.peiyine.ui.exportshare.PayCenterActivity2", Probe.startedClass(screen));

        Probe.tap(screen, R.id.m_save_tv);
        // On the second try item 1 swaps the music instead of paying.
        shadowOf(((AlertDialog) Probe.dialog()).getListView()).performItemClick(1);
        Probe.idle();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SelectMusicActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Music selection is started for a result under request code 1000.
        assertEquals(1000, pick.requestCode);

        // the daily sign-in's 10 coins (1031) reach the ledger and pay for it; the spend (1043) leaves the server's 0
        SessionHolder.getInstance().register(screen); // as MyApplication's activity callbacks do
        new EarnCoinDialog(screen).show();
        Dialog earn = Probe.dialog();
        Probe.click(earn, R.id.m_sure_tv);
        // The sign-in reward arrives asynchronously; the ledger is polled until it holds 10 coins.
        TestHost.runUntil(() -> TTSDatabase.getInstance(screen).getCoins() == 10, 10000);
        // The earn dialog is dismissed so the save prompt is the next dialog shown.
        earn.dismiss();
        Probe.tap(screen, R.id.m_save_tv);
        shadowOf(((AlertDialog) Probe.dialog()).getListView()).performItemClick(0);
        Probe.click(Probe.dialog(), R.id.m_pay_tv);
        // A score of 0 marks the track as paid for.
        TestHost.runUntil(() -> paid.score == 0, 10000);
        // 10 coins minus the price of 10 leaves 0.
        assertEquals(0, TTSDatabase.getInstance(screen).getCoins());
    }

    // J15
    @Test
    public void sentenceEditorSetsTimesFromPlaybackAndReturnsTheSentence() throws Exception {
        // The sentence is given start 0.5 s, end 1.25 s and index 3; the index must come back
        // unchanged in the result.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SingleSyncActivity.class).putExtra("text", "一句话")
                .putExtra("path", Probe.tone(tmp.getRoot(), "work.mp3", 3).getPath())
                .putExtra("start", 0.5f).putExtra("end", 1.25f).putExtra("index", 3);
        SingleSyncActivity screen = Robolectric.buildActivity(SingleSyncActivity.class, i).setup().get();
        // Times are shown as minutes, seconds and hundredths: 0.5 s gives 00:00.50 and 1.25 s
        // gives 00:01.25.
        assertEquals("开始 00:00.50", screen.mStartTv.getText().toString());
        assertEquals("结束 00:01.25", screen.mEndTv.getText().toString());
        // Marking an end before playback has started only shows a hint.
        screen.mEndTv.performClick();
        Probe.idle();
        assertEquals("请先试听，在句子开始或结束时点击", ShadowToast.getTextOfLatestToast());

        // Starting playback switches the button to its stop label.
        screen.mPlayTv.performClick();
        Probe.idle();
        assertEquals("停止", screen.mPlayTv.getText().toString());
        // 300 ms of main-looper time pass during playback before the end is marked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // The end is taken from the playback position: the assertion below expects 0.5 + 0.3 = 0.8
        // s within 0.05, which fits playback running from the start mark.
        screen.mEndTv.performClick();
        Probe.idle(); // ButterKnife takes one click per frame
        screen.mInputEt.setText("改过的一句");
        Probe.tap(screen, R.id.m_sure_tv);
        // The sure button returns RESULT_OK with the edited text, the unchanged start 0.5, the new
        // end and index 3.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent back = shadowOf(screen).getResultIntent();
        assertEquals("改过的一句", back.getStringExtra("text"));
        assertEquals(0.5f, back.getFloatExtra("start", -1), 0.001f);
        assertEquals(0.8f, back.getFloatExtra("end", -1), 0.05f);
        assertEquals(3, back.getIntExtra("index", -1));

        // an end before the start is refused
        i.putExtra("start", 2f).putExtra("end", 1f);
        // The same intent is reused with start 2 and end 1, so the end comes before the start.
        SingleSyncActivity wrong = Robolectric.buildActivity(SingleSyncActivity.class, i).setup().get();
        Probe.tap(wrong, R.id.m_sure_tv);
        assertEquals("结束时间需晚于开始时间", ShadowToast.getTextOfLatestToast());
        // The refused screen stays open for another try.
        assertFalse(wrong.isFinishing());
    }

    // J16
    @Test
    public void speedIsSavedOnlyOnOkAndReportedToTheEditor() {
        // A stored speed of 30 sets the bar's starting position.
        SettingsStore.getInstance().setVoiceSpeed(30);
        // Listens for refresh events until stop is called at the end of the test.
        RefreshEvents events = RefreshEvents.listen();
        SpeedActivity screen = Robolectric.buildActivity(SpeedActivity.class).setup().get();
        SeekBar bar = screen.findViewById(R.id.m_speed_bar);
        assertEquals(30, bar.getProgress());
        // Moving the bar updates only the label; the store keeps 30 until OK is tapped.
        bar.setProgress(72);
        assertEquals("72", Probe.text(screen, R.id.m_speed_tv));
        assertEquals("30", SettingsStore.getInstance().getVoiceSpeed());
        // OK stores the bar value as a string, sets result code 1045, finishes and posts a speed
        // refresh event.
        Probe.tap(screen, R.id.ok);
        assertEquals("72", SettingsStore.getInstance().getVoiceSpeed());
        assertEquals(1045, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertNotNull(events.last("speed"));
        events.stop();
    }

    // J17
    @Test
    public void draftPromptAnswersWhichButtonAndTogglesAutoSave() {
        // answers[i] is the result string expected for the button ids[i].
        String[] answers = {"cancel", "close", "save"};
        int[] ids = {R.id.cancel, R.id.close_layout, R.id.save_layout};
        for (int i = 0; i < ids.length; i++) {
            // Each button finishes the screen, so a fresh one is built on every pass.
            DraftActivity screen = Robolectric.buildActivity(DraftActivity.class).setup().get();
            screen.findViewById(ids[i]).performClick();
            // Every button returns result code 1008 with its own name in the "result" extra.
            assertEquals(1008, shadowOf(screen).getResultCode());
            assertEquals(answers[i], shadowOf(screen).getResultIntent().getStringExtra("result"));
            assertTrue(screen.isFinishing());
        }
        // Auto-save starts enabled, so the first checkbox tap turns it off.
        SettingsStore.getInstance().setIsAutoSaveDraftEnable(true);
        DraftActivity screen = Robolectric.buildActivity(DraftActivity.class).setup().get();
        // The checkbox flips the stored setting on each tap and leaves the screen open.
        Probe.tap(screen, R.id.checkbox);
        assertFalse(SettingsStore.getInstance().isAutoSaveDraftEnable());
        assertFalse(screen.isFinishing());
        Probe.tap(screen, R.id.checkbox);
        assertTrue(SettingsStore.getInstance().isAutoSaveDraftEnable());
    }

    /**
     * Asks UserManager to refresh the signed-in user's membership and blocks up to 10 s for its
     * completion callback; the one-element array lets the lambda set the flag.
     */
    static void refreshMembership() throws Exception {
        boolean[] done = {false};
        UserManager.getInstance().refreshMembership(null, () -> done[0] = true);
        TestHost.runUntil(() -> done[0], 10000);
    }

    // J77
    @Test
    public void membersRecordPauseAndSaveOthersAreStopped() throws Exception {
        // Background music is turned off before the recorder screen is built.
        SettingsStore.getInstance().setIsBackgroundMusic(false);
        String user = Probe.signIn();
        refreshMembership();
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // the device runs the recording service the screen starts
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecordService.class.getName(), service.getComponent().getClassName());
        // Robolectric records a started service without running it, so the test builds and creates
        // RecordService itself from the recorded intent.
        ServiceController<RecordService> recorder = Robolectric.buildService(RecordService.class, service).create();
        Probe.tap(screen, R.id.record_btn);
        // Without membership the record button shows a busy dialog instead of recording.
        assertTrue(Probe.dialog() instanceof BusyDialog);
        Probe.dialog().dismiss();

        // The stub server grants a membership, and the refresh makes the same screen allow
        // recording.
        TestHost.server().setMembership(user, 30, 0);
        refreshMembership();
        Probe.tap(screen, R.id.record_btn);
        // A wall-clock wait of about 700 ms between the start and stop taps, so the running
        // service records some audio.
        long end = System.currentTimeMillis() + 700;
        TestHost.runUntil(() -> System.currentTimeMillis() > end, 5000);
        Probe.tap(screen, R.id.record_btn);
        // The recording lands in 0.pcm under the temporary directory and must exceed 44 bytes.
        assertTrue(new File(StoragePaths.rootTmpDirPath() + "0.pcm").length() > 44);

        // Yes opens a three-button dialog; its first button continues editing in the work-settings
        // screen.
        Probe.tap(screen, R.id.yes);
        Probe.dialog().findViewById(R.id.dialog_three_firstBtn).performClick();
        Intent next = Probe.started(screen);
        assertEquals(TTsSettingsActivity2.class.getName(), next.getComponent().getClassName());
        TTSData work = (TTSData) next.getSerializableExtra("key_tts_data");
        // A recorded work carries type 3 and a raw.pcm file.
        assertEquals(3, work.type);
        assertTrue(work.rawPcmFileName.endsWith("raw.pcm"));
        assertTrue(new File(work.rawPcmFileName).length() > 0);
        assertTrue(screen.isFinishing());

        // or save it as a work: named, stored and opened in the player
        RecordActivity again = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // A second recording of about 500 ms tests the save-as-work branch.
        Probe.tap(again, R.id.record_btn);
        long end2 = System.currentTimeMillis() + 500;
        TestHost.runUntil(() -> System.currentTimeMillis() > end2, 5000);
        Probe.tap(again, R.id.record_btn);
        Probe.tap(again, R.id.yes);
        // The second button asks for a name instead of opening the editor.
        Probe.click(Probe.dialog(), R.id.dialog_three_secondBtn);
        Dialog name = Probe.dialog();
        ((android.widget.EditText) name.findViewById(R.id.m_name_et)).setText("我的录音");
        Probe.click(name, R.id.m_sure_tv);
        assertEquals("com.my.peiyine.ui.play.MusicPlayerActivity2", Probe.startedClass(again));
        TTSData stored = null;
        // Scans all stored works and keeps the last one with the given title.
        for (TTSData d : com.my.peiyine.business.db.TtsDataDao.getInstance(again).queryAll()) {
            if ("我的录音".equals(d.title)) stored = d;
        }
        assertEquals(3, stored.type);
        assertTrue(new File(stored.rawPcmFileName).length() > 0);
        // Destroys the service the test created.
        recorder.destroy();
    }
}
