package com.my.peiyine.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import android.app.AlertDialog;

import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.TestHost;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.cloud.file.SettingsStore;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The work settings screen (background music mixed under the voice), paid music, the one-sentence editor. */
@RunWith(RobolectricTestRunner.class)
public class WorkSettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        Probe.playableMedia();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // the app's folders, as its start makes them once storage is granted
        com.my.peiyine.cloud.file.CommonUtils.createAppDirs();
    }

    TTsSettingsActivity2 open(String voice) {
        TTSData data = new TTSData();
        data.text = "第一句|&|第二句";
        data.rawPcmFileName = voice;
        data.filetime = "" + System.currentTimeMillis();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TTsSettingsActivity2.class)
                .putExtra("key_tts_data", data).putExtra("start", 1.0f).putExtra("end", 0.5f);
        TTsSettingsActivity2 screen = Robolectric.buildActivity(TTsSettingsActivity2.class, i).setup().get();
        return screen;
    }

    static Intent awaitStarted(Activity screen) throws Exception {
        Intent[] next = {null};
        try {
            TestHost.runUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 30000);
        } catch (AssertionError e) {
            throw new AssertionError("nothing started; last toast: " + ShadowToast.getTextOfLatestToast());
        }
        return next[0];
    }

    // J13
    @Test
    public void savingMixesTheChosenMusicUnderTheVoiceAndOpensNaming() throws Exception {
        File diamond = new File(com.my.peiyine.cloud.file.StoragePaths.musicDirPath(), "diamond.mp3");
        com.my.peiyine.cloud.file.FileUtil.copyRawToFile(RuntimeEnvironment.getApplication().getResources(), R.raw.diamond, diamond);
        SettingsStore.getInstance().setBackgroundMusicName("免费音乐");
        String voice = Probe.tone(tmp.getRoot(), "voice.mp3", 2).getPath();
        TTsSettingsActivity2 screen = open(voice);
        assertEquals("第一句\n第二句", ((TextView) screen.findViewById(R.id.m_text_tv)).getText().toString());
        assertEquals("免费音乐", ((TextView) screen.findViewById(R.id.m_music_tv)).getText().toString());
        TestHost.runUntil(() -> screen.findViewById(R.id.m_play_tv).isEnabled(), 5000);

        screen.findViewById(R.id.m_save_tv).performClick();
        Intent next = awaitStarted(screen);
        assertEquals(RemarkActivity.class.getName(), next.getComponent().getClassName());
        TTSData saved = (TTSData) next.getSerializableExtra("data");
        assertEquals("免费音乐", saved.bgMusicName);
        assertEquals(1, saved.beforeTextTime);
        assertTrue(new File(saved.mixPcmFileName).length() > 0);

        // music off: the voice is kept as it is
        TTsSettingsActivity2 again = open(voice);
        TestHost.runUntil(() -> again.findViewById(R.id.m_play_tv).isEnabled(), 5000);
        again.findViewById(R.id.m_music_off_tv).performClick();
        assertEquals("无背景音乐", ((TextView) again.findViewById(R.id.m_music_tv)).getText().toString());
        again.findViewById(R.id.m_save_tv).performClick();
        TTSData plain = (TTSData) Probe.started(again).getSerializableExtra("data");
        assertEquals("", plain.bgMusicName);
        assertEquals(null, plain.mixPcmFileName);

        // a work without audio is refused
        TTsSettingsActivity2 none = open(new File(tmp.getRoot(), "gone.mp3").getPath());
        Probe.idle();
        assertEquals("作品音频不存在", ShadowToast.getTextOfLatestToast());
        none.findViewById(R.id.m_save_tv).performClick();
        assertEquals(null, Probe.started(none));
    }

    // J40
    @Test
    public void paidMusicMustBeUnlockedBeforeSavingOrBeSwapped() throws Exception {
        Probe.signIn();
        DownloadTask paid = new DownloadTask();
        paid.id = "paid-1";
        paid.name = "付费曲";
        paid.score = 20;
        paid.localPath = Probe.tone(tmp.getRoot(), "paid.mp3", 3).getPath();
        DownloadManage.getInstance().addTask(paid);
        SettingsStore.getInstance().setBackgroundMusicName("付费曲");
        TTsSettingsActivity2 screen = open(Probe.tone(tmp.getRoot(), "voice.mp3", 2).getPath());
        TestHost.runUntil(() -> screen.findViewById(R.id.m_play_tv).isEnabled(), 5000);

        screen.findViewById(R.id.m_save_tv).performClick();
        Dialog prompt = Probe.dialog();
        assertTrue(prompt instanceof AlertDialog);
        // pay with no coins: the coin shop opens and the music stays locked
        shadowOf(((AlertDialog) prompt).getListView()).performItemClick(0);
        Dialog pay = Probe.dialog();
        assertTrue(pay instanceof PayDialog);
        Probe.click(pay, R.id.m_pay_tv);
        TestHost.runUntil(() -> !pay.isShowing(), 5000);
        Probe.idle();
        assertEquals(20, paid.score);
        assertEquals("com.my.peiyine.ui.exportshare.PayCenterActivity2", Probe.startedClass(screen));

        screen.findViewById(R.id.m_save_tv).performClick();
        shadowOf(((AlertDialog) Probe.dialog()).getListView()).performItemClick(1);
        Probe.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SelectMusicActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1000, pick.requestCode);
    }

    // J15
    @Test
    public void sentenceEditorSetsTimesFromPlaybackAndReturnsTheSentence() throws Exception {
        String audio = Probe.tone(tmp.getRoot(), "work.mp3", 3).getPath();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SingleSyncActivity.class)
                .putExtra("text", "一句话").putExtra("path", audio).putExtra("start", 0.5f).putExtra("end", 1.25f).putExtra("index", 3);
        SingleSyncActivity screen = Robolectric.buildActivity(SingleSyncActivity.class, i).setup().get();
        assertEquals("开始 00:00.50", screen.mStartTv.getText().toString());
        assertEquals("结束 00:01.25", screen.mEndTv.getText().toString());

        screen.mEndTv.performClick();
        Probe.idle();
        assertEquals("请先试听，在句子开始或结束时点击", ShadowToast.getTextOfLatestToast());

        screen.mPlayTv.performClick();
        Probe.idle();
        assertEquals("停止", screen.mPlayTv.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        screen.mEndTv.performClick();
        Probe.idle();
        assertFalse("结束 00:01.25".equals(screen.mEndTv.getText().toString()));

        screen.mInputEt.setText("改过的一句");
        screen.findViewById(R.id.m_sure_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent back = shadowOf(screen).getResultIntent();
        assertEquals("改过的一句", back.getStringExtra("text"));
        assertEquals(0.5f, back.getFloatExtra("start", -1), 0.001f);
        assertEquals(0.8f, back.getFloatExtra("end", -1), 0.05f);
        assertEquals(3, back.getIntExtra("index", -1));

        // an end before the start is refused
        i.putExtra("start", 2f).putExtra("end", 1f);
        SingleSyncActivity wrong = Robolectric.buildActivity(SingleSyncActivity.class, i).setup().get();
        wrong.findViewById(R.id.m_sure_tv).performClick();
        Probe.idle();
        assertEquals("结束时间需晚于开始时间", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
    }
}
