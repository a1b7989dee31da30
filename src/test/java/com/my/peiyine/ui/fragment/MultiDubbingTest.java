package com.my.peiyine.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.dialog.InfoDialog;
import com.my.peiyine.ui.tts.MultiDubbingActivity;
import com.my.peiyine.ui.tts.TTsSettingsActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Multi-role dubbing: composing the rows, previewing and exporting them. */
@RunWith(RobolectricTestRunner.class)
public class MultiDubbingTest {

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        Probe.playableMedia();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        CommonUtils.createAppDirs();
        AnchorManager.instance().loadAnchors();
        TestHost.runUntil(() -> AnchorManager.instance().getAnchorTypes() != null
                && !AnchorManager.instance().getAnchors().isEmpty(), 10000);
        SettingsStore.getInstance().setVoicePersonName(AnchorManager.instance().getAnchors().get(0).getDetail().getAnchor().getName());
        SettingsStore.getInstance().setVoicePersonId(AnchorManager.instance().getAnchors().get(0).getDetail().getAnchor().getId());
        SettingsStore.getInstance().removeMultiVoiceList();
    }

    static MultiDubbingFragment open(MultiDubbingActivity[] host) {
        host[0] = Robolectric.buildActivity(MultiDubbingActivity.class).setup().get();
        Probe.idle();
        return (MultiDubbingFragment) host[0].getSupportFragmentManager().findFragmentByTag("MultiDubbingFragment");
    }

    static void say(MultiDubbingFragment page, boolean right, String text) {
        page.getView().findViewById(right ? R.id.right_tv : R.id.left_tv).performClick();
        ((EditText) page.getView().findViewById(R.id.input_et)).setText(text);
        page.getView().findViewById(R.id.send_tv).performClick();
        Probe.idle();
    }

    static RecyclerView rows(MultiDubbingFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.msg_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    // J23
    @Test
    public void rowsAreAddedWithSideAndPauseMovedAndRemovedAndKept() throws Exception {
        MultiDubbingActivity[] host = {null};
        MultiDubbingFragment page = open(host);
        UserSession.getInstance().userId = "";
        say(page, false, "你好");
        assertEquals("com.my.peiyine.ui.usercenter.PreLoginActivity", Probe.startedClass(host[0]));

        Probe.signIn();
        say(page, false, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        say(page, false, "你好，今天去哪里？");
        EditText input = page.getView().findViewById(R.id.input_et);
        input.setText("去公园吧");
        input.setSelection(input.length());
        page.getView().findViewById(R.id.m_insert_tv).performClick();
        assertTrue(input.getText().toString().matches("去公园吧\\[[0-9.]+秒\\]"));
        page.getView().findViewById(R.id.right_tv).performClick();
        page.getView().findViewById(R.id.send_tv).performClick();
        Probe.idle();

        List<VoicePerson> kept = SettingsStore.getInstance().getMultiVoiceList();
        assertEquals(2, kept.size());
        assertEquals(0, kept.get(0).type);
        assertEquals(1, kept.get(1).type);
        assertEquals("你好，今天去哪里？", kept.get(0).input);

        RecyclerView list = rows(page);
        com.my.peiyine.ui.adapter.ChatMessageAdapter shown = (com.my.peiyine.ui.adapter.ChatMessageAdapter) list.getAdapter();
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
        java.util.List<VoicePerson> kept = new java.util.ArrayList<>();
        kept.add(gold);
        SettingsStore.getInstance().setMultiVoiceList(kept);
        MultiDubbingActivity[] host = {null};
        MultiDubbingFragment page = open(host);
        page.getView().findViewById(R.id.export_tv).performClick();
        assertTrue(String.valueOf(Probe.dialog()), Probe.dialog() instanceof InfoDialog);
        Probe.dialog().dismiss();
        assertEquals(null, shadowOf(host[0]).getNextStartedActivity());

        page.clearAll();
        Probe.click(Probe.dialog(), R.id.m_sure_tv);
        assertTrue(SettingsStore.getInstance().getMultiVoiceList() == null
                || SettingsStore.getInstance().getMultiVoiceList().isEmpty());
        say(page, false, "你好");
        say(page, true, "再见!");

        page.getView().findViewById(R.id.export_tv).performClick();
        Intent[] next = {null};
        TestHost.runUntil(() -> (next[0] = shadowOf(host[0]).getNextStartedActivity()) != null, 90000);
        assertEquals(TTsSettingsActivity2.class.getName(), next[0].getComponent().getClassName());
        TTSData work = (TTSData) next[0].getSerializableExtra("key_tts_data");
        String name = SettingsStore.getInstance().getMultiVoiceList().get(0).name;
        assertEquals(name + ";" + name, work.voiceName);
        assertEquals("你好。|&|再见!", work.text);
        assertTrue(work.rawPcmFileName.endsWith(".mykj"));
        assertTrue(new File(work.rawPcmFileName).length() > 1000);

        // preview: the rows have their audio now and play in turn
        page.getView().findViewById(R.id.play_tv).performClick();
        Probe.idle();
        assertEquals("暂停", ((android.widget.TextView) page.getView().findViewById(R.id.play_tv)).getText().toString());
    }
}
