package com.my.peiyine.ui.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.TestHost;
import com.my.peiyine.bl.bizinterface.model.WriteInfo;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.business.db.WorkDao;
import com.my.peiyine.dialog.AIExampleDialog;
import com.my.peiyine.dialog.SaveDialog;
import com.my.peiyine.ui.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/** AI writing: quota sync, create, rewrite, the result screen and the saved works. */
@RunWith(RobolectricTestRunner.class)
public class AiWritingTest {
    static final String LONG_TEXT = "春天来了，公园里的花都开了，孩子们在草地上奔跑，老人们坐在长椅上晒太阳，"
            + "湖面上有几只小船慢慢划过，远处传来鸟儿清脆的叫声，一切都显得那么美好。";

    @Before
    public void server() throws Exception {
        TestHost.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    static AICreateActivity open(int index) {
        AICreateActivity screen = Robolectric.buildActivity(AICreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AICreateActivity.class).putExtra("index", index)).setup().get();
        Probe.idle();
        return screen;
    }

    static Intent awaitStarted(AICreateActivity screen) throws Exception {
        Intent[] next = {null};
        TestHost.runUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 15000);
        return next[0];
    }

    // J18
    @Test
    public void openingTheAiScreenSyncsTheDailyQuota() throws Exception {
        Probe.signIn();
        SettingsStore.getInstance().setAIWriteLimit("-7");
        SettingsStore.getInstance().setSeniorLimit("-7");
        open(0);
        TestHost.runUntil(() -> SettingsStore.getInstance().getAIWriteLimit() > 0, 10000);
        assertTrue(SettingsStore.getInstance().getSeniorLimit() > 0);
        assertEquals(0, SettingsStore.getInstance().getAIWriteNum());
    }

    // J19
    @Test
    public void createSendsTheTextAndOpensTheResult() throws Exception {
        Probe.signIn();
        AICreateActivity screen = open(0);
        TestHost.runUntil(() -> SettingsStore.getInstance().getAIWriteLimit() > 0, 10000);
        CreateFragment page = (CreateFragment) screen.fragments.get(0);
        ((EditText) page.getView().findViewById(R.id.m_input_et)).setText("写一段春天的文案");
        page.getView().findViewById(R.id.m_create_tv).performClick();

        Intent result = awaitStarted(screen);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("create", result.getStringExtra("type"));
        assertEquals("写一段春天的文案", result.getStringExtra("txt"));
        assertTrue(result.getStringExtra("result").contains("春天"));
        assertFalse(result.getStringExtra("result").startsWith("\n"));
    }

    // J19: empty text, the example prompts, signed out, quota used up
    @Test
    public void createRefusesEmptyTextSignedOutUsersAndUsedUpQuota() throws Exception {
        AICreateActivity screen = open(0);
        CreateFragment page = (CreateFragment) screen.fragments.get(0);
        EditText input = page.getView().findViewById(R.id.m_input_et);
        page.getView().findViewById(R.id.m_create_tv).performClick();
        Probe.idle();
        assertEquals("请输入文案!", ShadowToast.getTextOfLatestToast());

        page.getView().findViewById(R.id.m_example_tv).performClick();
        Dialog examples = Probe.dialog();
        assertTrue(examples instanceof AIExampleDialog);
        ListView list = examples.findViewById(R.id.m_example_lv);
        shadowOf(list).performItemClick(2);
        assertTrue(input.getText().length() > 0);

        UserSession.getInstance().userId = "";
        page.getView().findViewById(R.id.m_create_tv).performClick();
        assertEquals("com.my.peiyine.ui.usercenter.PreLoginActivity", Probe.startedClass(screen));

        Probe.signIn();
        SettingsStore.getInstance().setAIWriteLimit("3");
        SettingsStore.getInstance().setAIWriteNum("3");
        page.getView().findViewById(R.id.m_create_tv).performClick();
        assertTrue(Probe.shows(Probe.dialog(), "开通VIP"));
        assertEquals(null, Probe.started(screen));
    }

    // J20
    @Test
    public void rewriteSendsLongTextAndAsksAboutShortText() throws Exception {
        Probe.signIn();
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "wyc_cache", LONG_TEXT);
        AICreateActivity screen = open(1);
        TestHost.runUntil(() -> SettingsStore.getInstance().getSeniorLimit() > 0, 10000);
        OriginalFragment page = (OriginalFragment) screen.fragments.get(1);
        EditText input = page.getView().findViewById(R.id.m_input_et);
        assertEquals(LONG_TEXT, input.getText().toString());
        page.getView().findViewById(R.id.m_create_tv).performClick();
        Intent result = awaitStarted(screen);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("wyc", result.getStringExtra("type"));
        assertTrue(result.getStringExtra("result").length() > 0);

        // under 50 characters: "创作文案" hands the text over to the create tab
        input.setText("春天的公园");
        page.getView().findViewById(R.id.m_create_tv).performClick();
        Dialog ask = Probe.dialog();
        assertTrue(Probe.shows(ask, "文案过少"));
        Probe.click(ask, R.id.m_sure_tv);
        Probe.idle();
        assertEquals(0, screen.mViewPager.getCurrentItem());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    static ResultActivity result(String txt, String result, String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("txt", txt).putExtra("result", result).putExtra("type", type);
        return Robolectric.buildActivity(ResultActivity.class, i).setup().get();
    }

    // J21
    @Test
    public void resultIsRatedSavedCopiedAndSentToTheEditor() throws Exception {
        ResultActivity screen = result("abc", "abcd", "wyc");
        // one of four characters is new: 25%, raised by 15 below 50
        assertEquals("40.00%", screen.mOriginalityTv.getText().toString());

        screen.findViewById(R.id.m_right_tv).performClick();
        Dialog save = Probe.dialog();
        assertTrue(save instanceof SaveDialog);
        Probe.click(save, R.id.m_sure_tv);
        List<WriteInfo> saved = WorkDao.getInstance().queryByType("2");
        assertEquals("abcd", saved.get(saved.size() - 1).answer);
        screen.findViewById(R.id.m_right_tv).performClick();
        Probe.idle();
        assertEquals("作品已保存!", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.m_copy_tv).performClick();
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abcd", clip.getPrimaryClip().getItemAt(0).getText().toString());

        RefreshEvents events = RefreshEvents.listen();
        Probe.idle(); // ButterKnife takes one click per frame
        screen.findViewById(R.id.m_peiyin_ll).performClick();
        Intent home = Probe.started(screen);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("index", -1));
        assertEquals("abcd", PrefsHelper.get(screen, "cache", ""));
        assertNotNull(events.last("txtInput"));

        screen.findViewById(R.id.m_create_ll).performClick();
        assertEquals("abcd", PrefsHelper.get(screen, "wyc_cache", ""));
        assertNotNull(events.last("wyc_create"));
        assertTrue(screen.isFinishing());
        events.stop();
    }

    // J22 (the screen side; the store is tested with the storage)
    @Test
    public void historyListsSavedWorksDeletesCheckedOnesAndReopensARow() {
        WriteInfo a = new WriteInfo();
        a.question = "问一";
        a.answer = "答一";
        a.type = 1;
        WriteInfo b = new WriteInfo();
        b.question = "问二";
        b.answer = "答二";
        b.type = 1;
        WorkDao.getInstance().insert(a);
        WorkDao.getInstance().insert(b);
        int before = WorkDao.getInstance().queryByType("1").size();

        Intent i = new Intent(RuntimeEnvironment.getApplication(), AIWorksActivity.class).putExtra("type", "1");
        AIWorksActivity screen = Robolectric.buildActivity(AIWorksActivity.class, i).setup().get();
        assertEquals(before, screen.mWorkLv.getAdapter().getCount());

        screen.findViewById(R.id.m_right_tv).performClick();
        Probe.idle();
        screen.adapter.getView(0, null, screen.mWorkLv).findViewById(R.id.m_check_cb).performClick();
        screen.findViewById(R.id.m_right_tv).performClick();
        assertEquals(before - 1, WorkDao.getInstance().queryByType("1").size());
        assertEquals(before - 1, screen.mWorkLv.getAdapter().getCount());

        shadowOf(screen.mWorkLv).performItemClick(0);
        Intent open = Probe.started(screen);
        assertEquals(ResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("createRecord", open.getStringExtra("type"));
        assertEquals(screen.works.get(0).answer, open.getStringExtra("result"));
    }
}
