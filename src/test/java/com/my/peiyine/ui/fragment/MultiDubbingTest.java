/*
 * Exercises the multi-role dubbing screen, where MultiDubbingActivity hosts MultiDubbingFragment.
 * Rows are VoicePerson entries, each added by choosing a side, typing into the input box and
 * tapping send. They are kept in SettingsStore's multi-voice list, shown through
 * ChatMessageAdapter, previewed with play and exported to TTsSettingsActivity2. setUp loads the
 * anchors, makes the first anchor the current voice and clears the kept list, so each test starts
 * with no rows and a known voice. Synthesis tests wait up to 90000 ms for export, then read the
 * produced audio to show that voices differ and that pause marks add length.
 */
package com.my.peiyine.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.TestHost;
import com.my.peiyine.bl.tts.VoicePerson;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.dialog.InfoDialog;
import com.my.peiyine.ui.tts.MultiDubbingActivity;
import com.my.peiyine.ui.bgmusic.SoundEffectActivity;
import com.my.peiyine.ui.adapter.ChatMessageAdapter;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.ui.tts.TTsSettingsActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Multi-role dubbing: composing the rows, previewing and exporting them. */
@RunWith(RobolectricTestRunner.class)
public class MultiDubbingTest {

    @Before
    public void setUp() throws Exception {
        Probe.device();
        Probe.anchors();
        // Name and id come from the same anchor, so rows created later carry a matching pair.
        SettingsStore.getInstance().setVoicePersonName(AnchorManager.instance().getAnchors().get(0).getDetail().getAnchor().getName());
        SettingsStore.getInstance().setVoicePersonId(AnchorManager.instance().getAnchors().get(0).getDetail().getAnchor().getId());
        // Clearing the kept list means open() shows no rows unless the two-argument overload
        // stores one first.
        SettingsStore.getInstance().removeMultiVoiceList();
    }

    /**
     * The one-element array hands the activity back to the caller next to the returned fragment.
     * The fragment is found by the tag "MultiDubbingFragment" after idling, once it is attached.
     */
    static MultiDubbingFragment open(MultiDubbingActivity[] host) {
        host[0] = Robolectric.buildActivity(MultiDubbingActivity.class).setup().get();
        Probe.idle();
        return (MultiDubbingFragment) host[0].getSupportFragmentManager().findFragmentByTag("MultiDubbingFragment");
    }

    /** Opens the screen with one kept voice row. */
    static MultiDubbingFragment open(MultiDubbingActivity[] host, VoicePerson row) {
        // The list must be stored before the activity is built, since the screen loads kept rows
        // as it opens.
        SettingsStore.getInstance().setMultiVoiceList(new java.util.ArrayList<>(java.util.Collections.singletonList(row)));
        return open(host);
    }

    /**
     * right_tv makes the row type 1 and left_tv type 0, as the assertions on the kept list show.
     */
    static void say(MultiDubbingFragment page, boolean right, String text) {
        page.getView().findViewById(right ? R.id.right_tv : R.id.left_tv).performClick();
        ((EditText) page.getView().findViewById(R.id.input_et)).setText(text);
        Probe.tap(page.getView(), R.id.send_tv);
    }

    /**
     * The RecyclerView is laid out first, so getChildAt returns real row views that can be
     * clicked.
     */
    static RecyclerView rows(MultiDubbingFragment page) {
        return Probe.laidOut(page.getView().findViewById(R.id.msg_rv));
    }

    // J23
    @Test
    public void rowsAreAddedWithSideAndPauseMovedAndRemovedAndKept() throws Exception {
        MultiDubbingActivity[] host = {null};
        MultiDubbingFragment page = open(host);
        // An empty userId counts as signed out, so sending opens the pre-login screen and adds no
        // row.
        UserSession.getInstance().userId = "";
        say(page, false, "你好");
        assertEquals("com.my.peiyine.ui.usercenter.PreLoginActivity", Probe.startedClass(host[0]));

        Probe.signIn();
        // An empty text is refused with a toast before anything is added.
        say(page, false, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        say(page, false, "你好，今天去哪里？");
        EditText input = page.getView().findViewById(R.id.input_et);
        input.setText("去公园吧");
        // With the cursor at the end, the inserted pause mark lands after the text, as "[n秒]" with
        // a decimal number of seconds.
        input.setSelection(input.length());
        Probe.tap(page.getView(), R.id.m_insert_tv);
        assertTrue(input.getText().toString().matches("去公园吧\\[[0-9.]+秒\\]"));
        // The right side is chosen and then the text with its pause mark is sent, so the second
        // row has type 1.
        Probe.tap(page.getView(), R.id.right_tv);
        Probe.tap(page.getView(), R.id.send_tv);

        List<VoicePerson> kept = SettingsStore.getInstance().getMultiVoiceList();
        assertEquals(2, kept.size());
        assertEquals(0, kept.get(0).type);
        assertEquals(1, kept.get(1).type);
        assertEquals("你好，今天去哪里？", kept.get(0).input);

        RecyclerView list = rows(page);
        ChatMessageAdapter shown = (ChatMessageAdapter) list.getAdapter();
        // up_iv on row 1 moves it above row 0. Removing the new row 0 then leaves only the first
        // text.
        list.getChildAt(1).findViewById(R.id.up_iv).performClick();
        Probe.idle();
        assertTrue(((VoicePerson) shown.getItems().get(0)).input.startsWith("去公园吧"));
        rows(page).getChildAt(0).findViewById(R.id.remove_iv).performClick();
        Probe.idle();
        assertEquals(1, shown.getItemCount());
        assertEquals("你好，今天去哪里？", ((VoicePerson) shown.getItems().get(0)).input);
    }

    // J25, J24
    @Test
    public void exportSynthesizesEveryRowAndOpensTheWorkSettings() throws Exception {
        Probe.signIn();
        // rows kept from last time, one of them an SVIP voice: without SVIP the export stops
        VoicePerson gold = new VoicePerson();
        gold.name = SettingsStore.getInstance().getVoicePersonName();
        gold.id = SettingsStore.getInstance().getVoicePersonId();
        gold.input = "金牌主播说话";
        gold.issvip = true;
        MultiDubbingActivity[] host = {null};
        MultiDubbingFragment page = open(host, gold);
        Probe.tap(page.getView(), R.id.export_tv);
        assertTrue(Probe.dialog() instanceof InfoDialog);
        Probe.dialog().dismiss();
        assertNull(shadowOf(host[0]).getNextStartedActivity());
        // J24: previewing it offers SVIP; buying opens the SVIP charge page
        Probe.tap(page.getView(), R.id.play_tv);
        // The pay button opens ChargeActivity with index 1.
        Probe.click(Probe.dialog(), R.id.m_pay_tv);
        Intent charge = Probe.started(host[0]);
        assertEquals("com.my.peiyine.ui.usercenter.ChargeActivity", charge.getComponent().getClassName());
        assertEquals(1, charge.getIntExtra("index", -1));
        // or try it: the text is cut to the SVIP trial length and synthesized
        Probe.tap(page.getView(), R.id.play_tv);
        Probe.click(Probe.dialog(), R.id.m_try_tv);
        // The play label turns to "暂停" once the trial audio is playing, after up to 30000 ms.
        TestHost.runUntil(() -> "暂停".equals(Probe.text(page.getView(), R.id.play_tv)), 30000);
        Probe.idle();

        // clearAll asks for confirmation; after confirming, the kept list is either null or empty.
        page.clearAll();
        Probe.click(Probe.dialog(), R.id.m_sure_tv);
        assertTrue(SettingsStore.getInstance().getMultiVoiceList() == null
                || SettingsStore.getInstance().getMultiVoiceList().isEmpty());
        say(page, false, "你好");
        say(page, true, "再见!");

        Probe.tap(page.getView(), R.id.export_tv);
        Intent next = Probe.awaitStarted(host[0], 90000);
        assertEquals(TTsSettingsActivity2.class.getName(), next.getComponent().getClassName());
        TTSData work = (TTSData) next.getSerializableExtra("key_tts_data");
        String name = SettingsStore.getInstance().getMultiVoiceList().get(0).name;
        // Row voices are joined with ";" and texts with "|&|". "你好" gained "。" while "再见!" kept
        // its own mark.
        assertEquals(name + ";" + name, work.voiceName);
        assertEquals("你好。|&|再见!", work.text);
        assertTrue(work.rawPcmFileName.endsWith(".mykj"));
        assertTrue(new File(work.rawPcmFileName).length() > 1000);
        // the work settings screen decodes the .mykj work back into playable audio
        Robolectric.buildActivity(TTsSettingsActivity2.class, next).setup();
        File decoded = new File(StoragePaths.rootTmpDirPath() + "settings_voice.mp3");
        TestHost.runUntil(() -> decoded.length() > 1000, 10000);

        // preview: the rows have their audio now and play in turn
        Probe.tap(page.getView(), R.id.play_tv);
        // After export every row already has audio, so play switches to "暂停" immediately without
        // waiting.
        assertEquals("暂停", Probe.text(page.getView(), R.id.play_tv));
    }

    /**
     * The last grid cell is never compared. Clicking passes a null view with the position as id. A
     * name that isn't found fails the test with an AssertionError.
     */
    static void voice(MultiDubbingFragment page, String name) {
        android.widget.GridView grid = page.getView().findViewById(R.id.anchor_gv);
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            if (name.equals(((com.my.peiyine.bl.bizinterface.model.AnchorDetail.AnchorBean) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no voice " + name);
    }

    // J23, J24, J25: the grid's voices speak apart, a pause mark is silence, an unknown voice is refused
    @Test
    public void gridVoicesSoundApartPausesAreSilenceAndAnUnknownVoiceIsRefused() throws Exception {
        Probe.signIn();
        VoicePerson unknown = new VoicePerson();
        unknown.name = "无名";
        // An id no anchor has, so previewing must end in the "发音人不存在" dialog rather than audio.
        unknown.id = "no_such_voice";
        unknown.input = "你好";
        MultiDubbingActivity[] host = {null};
        MultiDubbingFragment page = open(host, unknown);
        Probe.tap(page.getView(), R.id.play_tv);
        TestHost.runUntil(() -> Probe.shows(Probe.dialog(), "发音人不存在"), 30000);
        Probe.dialog().dismiss();
        page.clearAll();
        Probe.click(Probe.dialog(), R.id.m_sure_tv);

        // Rows 0 and 2 both use 思佳 with the same text, row 2 adding a 2-second pause, so their
        // sizes differ only by that silence; row 1 uses 智云.
        voice(page, "思佳");
        say(page, false, "你好");
        voice(page, "智云");
        say(page, true, "你好");
        voice(page, "思佳");
        say(page, false, "你好[2秒]");
        Probe.tap(page.getView(), R.id.export_tv);
        Probe.awaitStarted(host[0], 90000);
        // After export each row holds the path of its own synthesized file, read here in row
        // order.
        List<?> rows = ((ChatMessageAdapter) rows(page).getAdapter()).getItems();
        byte[] sijia = java.nio.file.Files.readAllBytes(new File(((VoicePerson) rows.get(0)).getPath()).toPath());
        byte[] zhiyun = java.nio.file.Files.readAllBytes(new File(((VoicePerson) rows.get(1)).getPath()).toPath());
        // The same text in two voices must give different bytes.
        assertFalse(java.util.Arrays.equals(sijia, zhiyun));
        // 64 kbit/s MP3: two seconds more are about 16000 bytes more
        assertTrue(new File(((VoicePerson) rows.get(2)).getPath()).length() - sijia.length > 12000);
    }

    // J41
    @Test
    public void aTappedSoundIsDownloadedAndAddedToTheDialogue() throws Exception {
        MultiDubbingActivity[] host = {null};
        MultiDubbingFragment page = open(host);
        // The sound-effect button opens SoundEffectActivity, which is then built from that same
        // intent.
        Probe.tap(page.getView(), R.id.sound_effect_tv);
        Intent open = Probe.started(host[0]);
        assertEquals(SoundEffectActivity.class.getName(), open.getComponent().getClassName());

        // Listening starts before the tap so the "sound_effect" event, whose data is the finished
        // DownloadTask, is caught.
        RefreshEvents events = RefreshEvents.listen();
        SoundEffectActivity screen = Robolectric.buildActivity(SoundEffectActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestHost.runUntil(() -> Probe.laidOut(list).getChildCount() > 0, 10000);
        list.getChildAt(0).performClick();
        TestHost.runUntil(screen::isFinishing, 20000);
        DownloadTask task = (DownloadTask) events.last("sound_effect").getData();
        assertTrue(new File(task.localPath).length() > 0);
        assertTrue(task.localPath.startsWith(StoragePaths.musicDirPath()));

        ChatMessageAdapter shown = (ChatMessageAdapter) rows(page).getAdapter();
        // The downloaded sound becomes a single row of type 2, apart from the side types 0 and 1.
        assertEquals(1, shown.getItemCount());
        assertEquals(2, ((VoicePerson) shown.getItems().get(0)).type);
        events.stop();
    }
}
