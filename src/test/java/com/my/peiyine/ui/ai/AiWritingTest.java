/*
 * Robolectric tests that drive the AI writing flow end to end: AICreateActivity opened on a chosen
 * tab, its create and rewrite pages, ResultActivity and AIWorksActivity. Each test runs
 * Probe.device() first. The open and page helpers start a screen and reach into its fragment list.
 * The quota sync runs asynchronously after a screen opens, so the tests wait with
 * TestHost.runUntil until SettingsStore holds positive limits before acting. Outcomes are read
 * from the started Intent's extras, toasts, dialogs, PrefsHelper keys, refresh events and WorkDao
 * rows.
 */
package com.my.peiyine.ui.ai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.TestHost;
import com.my.peiyine.bl.bizinterface.model.WriteInfo;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.business.db.WorkDao;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.dialog.AIExampleDialog;
import com.my.peiyine.dialog.SaveDialog;
import com.my.peiyine.ui.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/** AI writing: quota sync, create, rewrite, the result screen and the saved works. */
@RunWith(RobolectricTestRunner.class)
public class AiWritingTest {
    /**
     * Cached rewrite input of well over 50 characters, so the rewrite test sends it directly
     * instead of getting the short-text dialog.
     */
    static final String LONG_TEXT = "春天来了，公园里的花都开了，孩子们在草地上奔跑，老人们坐在长椅上晒太阳，"
            + "湖面上有几只小船慢慢划过，远处传来鸟儿清脆的叫声，一切都显得那么美好。";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the device state that Probe prepares
        // rather than from whatever an earlier test left.
        Probe.device();
    }

    /**
     * The "index" extra picks the starting tab (0 create, 1 rewrite). setup() runs the lifecycle
     * up to resumed, and the idle drains pending main-thread work so the fragments' views exist
     * before page() is called.
     */
    static AICreateActivity open(int index) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AICreateActivity.class).putExtra("index", index);
        AICreateActivity screen = Robolectric.buildActivity(AICreateActivity.class, i).setup().get();
        Probe.idle();
        return screen;
    }

    static View page(AICreateActivity screen, int index) {
        // Returns the root view of the fragment at that index; it is null until the fragment has
        // created its view, which is why callers go through open() first.
        return screen.fragments.get(index).getView();
    }

    // J18
    @Test
    public void openingTheAiScreenSyncsTheDailyQuota() throws Exception {
        Probe.signIn();
        // The limits are seeded as negative, so the positive values awaited below can only come
        // from the sync that opening the screen starts.
        SettingsStore.getInstance().setAIWriteLimit("-7");
        SettingsStore.getInstance().setSeniorLimit("-7");
        open(0);
        // Polls for up to 10 seconds; the sync also resets the day's used count, which the last
        // assertion checks.
        TestHost.runUntil(() -> SettingsStore.getInstance().getAIWriteLimit() > 0, 10000);
        assertTrue(SettingsStore.getInstance().getSeniorLimit() > 0);
        assertEquals(0, SettingsStore.getInstance().getAIWriteNum());
    }

    // J19
    @Test
    public void createSendsTheTextAndOpensTheResult() throws Exception {
        Probe.signIn();
        AICreateActivity screen = open(0);
        // Waits for a positive limit before tapping create; with no quota left, create shows the
        // VIP dialog instead of sending, as the next test shows.
        TestHost.runUntil(() -> SettingsStore.getInstance().getAIWriteLimit() > 0, 10000);
        ((EditText) page(screen, 0).findViewById(R.id.m_input_et)).setText("写一段春天的文案");
        page(screen, 0).findViewById(R.id.m_create_tv).performClick();
        Intent result = Probe.awaitStarted(screen, 15000);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("create", result.getStringExtra("type"));
        assertEquals("写一段春天的文案", result.getStringExtra("txt"));
        assertTrue(result.getStringExtra("result").contains("春天"));
        // The result handed to ResultActivity carries no leading line break.
        assertFalse(result.getStringExtra("result").startsWith("\n"));
    }

    // J19: empty text, the example prompts, signed out, quota used up
    @Test
    public void createRefusesEmptyTextSignedOutUsersAndUsedUpQuota() throws Exception {
        // Nobody is signed in yet, and the empty-text toast still appears, so the empty check runs
        // before the sign-in check.
        AICreateActivity screen = open(0);
        View page = page(screen, 0);
        Probe.tap(page, R.id.m_create_tv);
        assertEquals("请输入文案!", ShadowToast.getTextOfLatestToast());

        Probe.tap(page, R.id.m_example_tv);
        Dialog examples = Probe.dialog();
        assertTrue(examples instanceof AIExampleDialog);
        // Clicking the third example prompt fills the input, which is all that is asserted here.
        shadowOf((ListView) examples.findViewById(R.id.m_example_lv)).performItemClick(2);
        assertTrue(((EditText) page.findViewById(R.id.m_input_et)).getText().length() > 0);

        // An empty userId counts as signed out, so create sends the user to the pre-login screen
        // rather than making a request.
        UserSession.getInstance().userId = "";
        Probe.tap(page, R.id.m_create_tv);
        assertEquals("com.my.peiyine.ui.usercenter.PreLoginActivity", Probe.startedClass(screen));

        Probe.signIn();
        // Limit 3 with 3 already used leaves no quota, so create shows the VIP dialog and starts
        // nothing.
        SettingsStore.getInstance().setAIWriteLimit("3");
        SettingsStore.getInstance().setAIWriteNum("3");
        Probe.tap(page, R.id.m_create_tv);
        assertTrue(Probe.shows(Probe.dialog(), "开通VIP"));
        assertNull(Probe.started(screen));
    }

    // J20
    @Test
    public void rewriteSendsLongTextAndAsksAboutShortText() throws Exception {
        Probe.signIn();
        // The rewrite page loads its input from the "wyc_cache" key, so seeding it before open(1)
        // fills the field.
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "wyc_cache", LONG_TEXT);
        AICreateActivity screen = open(1);
        TestHost.runUntil(() -> SettingsStore.getInstance().getSeniorLimit() > 0, 10000);
        EditText input = page(screen, 1).findViewById(R.id.m_input_et);
        assertEquals(LONG_TEXT, input.getText().toString());
        page(screen, 1).findViewById(R.id.m_set_tv).performClick();
        Dialog strength = Probe.dialog();
        ((android.widget.SeekBar) strength.findViewById(R.id.m_strength_sb)).setProgress(4);
        Probe.click(strength, R.id.m_sure_tv);
        assertEquals(5, PrefsHelper.get(screen, "strength", 3));
        page(screen, 1).findViewById(R.id.m_create_tv).performClick();
        Intent result = Probe.awaitStarted(screen, 15000);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("wyc", result.getStringExtra("type"));
        assertTrue(result.getStringExtra("result").length() > 0);

        // under 50 characters: "创作文案" hands the text over to the create tab
        input.setText("春天的公园");
        // "春天的公园" is under 50 characters, so create asks first instead of sending.
        page(screen, 1).findViewById(R.id.m_create_tv).performClick();
        Dialog ask = Probe.dialog();
        assertTrue(Probe.shows(ask, "文案过少"));
        // Confirming the dialog moves the pager to the create tab (item 0) and starts no activity.
        Probe.click(ask, R.id.m_sure_tv);
        Probe.idle();
        assertEquals(0, screen.mViewPager.getCurrentItem());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    // J18: a reply that comes after the user left is counted and opens nothing
    @Test
    public void rewriteReplyAfterLeavingIsCountedAndOpensNothing() throws Exception {
        Probe.signIn();
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "wyc_cache", LONG_TEXT);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AICreateActivity.class).putExtra("index", 1);
        // The controller is kept, so the screen can be destroyed right after the request is sent.
        ActivityController<AICreateActivity> controller = Robolectric.buildActivity(AICreateActivity.class, i).setup();
        AICreateActivity screen = controller.get();
        TestHost.runUntil(() -> SettingsStore.getInstance().getSeniorLimit() > 0, 10000);
        RefreshEvents events = RefreshEvents.listen();
        page(screen, 1).findViewById(R.id.m_create_tv).performClick();
        // The screen is torn down while the rewrite request is still in flight.
        controller.pause().stop().destroy();
        // The "ai_sync" refresh event marks that the late reply was still counted; after it
        // arrives, nothing may have been started.
        TestHost.runUntil(() -> events.last("ai_sync") != null, 15000);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    // J21
    @Test
    public void resultIsRatedSavedCopiedAndSentToTheEditor() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("txt", "abc").putExtra("result", "abcd").putExtra("type", "wyc");
        // The original text "abc" and the result "abcd" drive the originality figure asserted
        // next.
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, i).setup().get();
        // one of four characters is new: 25%, raised by 15 below 50
        assertEquals("40.00%", screen.mOriginalityTv.getText().toString());

        Probe.tap(screen, R.id.m_right_tv);
        Dialog save = Probe.dialog();
        assertTrue(save instanceof SaveDialog);
        // Confirming the save dialog stores a rewrite as a WorkDao row of type "2"; the newest row
        // is the last one in the list.
        Probe.click(save, R.id.m_sure_tv);
        List<WriteInfo> saved = WorkDao.getInstance().queryByType("2");
        assertEquals("abcd", saved.get(saved.size() - 1).answer);
        // A second save of the same result is refused with the already-saved toast.
        Probe.tap(screen, R.id.m_right_tv);
        assertEquals("作品已保存!", ShadowToast.getTextOfLatestToast());

        Probe.tap(screen, R.id.m_copy_tv);
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abcd", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Listening starts before the taps, so the "txtInput" and "wyc_create" events posted by
        // them are captured.
        RefreshEvents events = RefreshEvents.listen();
        Probe.idle(); // ButterKnife takes one click per frame
        // The dubbing button writes the result to the "cache" key, posts "txtInput" and opens
        // HomeActivity on tab 0.
        Probe.tap(screen, R.id.m_peiyin_ll);
        Intent home = Probe.started(screen);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("index", -1));
        assertEquals("abcd", PrefsHelper.get(screen, "cache", ""));
        assertNotNull(events.last("txtInput"));

        // The create button writes the result to "wyc_cache", posts "wyc_create" and finishes the
        // result screen.
        Probe.tap(screen, R.id.m_create_ll);
        assertEquals("abcd", PrefsHelper.get(screen, "wyc_cache", ""));
        assertNotNull(events.last("wyc_create"));
        assertTrue(screen.isFinishing());
        events.stop();
    }

    /**
     * Inserts a type-1 work straight into WorkDao, so the history screen has rows without any
     * network call.
     */
    static void save(String question, String answer) {
        WriteInfo w = new WriteInfo();
        w.question = question;
        w.answer = answer;
        w.type = 1;
        WorkDao.getInstance().insert(w);
    }

    // J22 (the screen side; the store is tested with the storage)
    @Test
    public void historyListsSavedWorksDeletesCheckedOnesAndReopensARow() {
        save("问一", "答一");
        save("问二", "答二");
        // The count is taken before opening the screen, because the store may already hold rows;
        // every check below is relative to it.
        int before = WorkDao.getInstance().queryByType("1").size();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AIWorksActivity.class).putExtra("type", "1");
        AIWorksActivity screen = Robolectric.buildActivity(AIWorksActivity.class, i).setup().get();
        assertEquals(before, screen.mWorkLv.getAdapter().getCount());

        // The first tap on the right button enters selection mode, and the second deletes the
        // checked works. The list and the store must each shrink by exactly one.
        Probe.tap(screen, R.id.m_right_tv);
        // The checkbox in a freshly inflated row for position 0 is clicked; the assertions below
        // show that this marks that work for deletion.
        screen.adapter.getView(0, null, screen.mWorkLv).findViewById(R.id.m_check_cb).performClick();
        Probe.tap(screen, R.id.m_right_tv);
        assertEquals(before - 1, WorkDao.getInstance().queryByType("1").size());
        assertEquals(before - 1, screen.mWorkLv.getAdapter().getCount());

        // Tapping a row reopens it in ResultActivity as type "createRecord", carrying the answer
        // of the work at that position.
        shadowOf(screen.mWorkLv).performItemClick(0);
        Intent open = Probe.started(screen);
        assertEquals(ResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("createRecord", open.getStringExtra("type"));
        assertEquals(screen.works.get(0).answer, open.getStringExtra("result"));
    }
}
