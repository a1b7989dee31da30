/*
 * Robolectric tests cover choosing a voice on AnchorActivity, the welcome picker that HomeActivity
 * shows according to the server's newAnchor setting, and the sample screens that send a text
 * template or a voice to the editor. setUp prepares the device and the voice list before each
 * test. AnchorManager and SettingsStore are single shared instances, so a test that alters the
 * voice list or the remote config puts it back. Editors are told of changes through events that
 * RefreshEvents records between listen and stop.
 */
package com.my.peiyine.ui.tts;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.TestHost;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.bl.tts.SamplesManager;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.ui.fragment.RecordSamplesFragment;
import com.my.peiyine.ui.fragment.TextSamplesFragment;
import com.my.peiyine.ui.fragment.VideoSamplesFragment2;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import org.robolectric.shadows.ShadowToast;
import com.my.peiyine.ui.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/** Choosing a voice (voice screen, welcome picker) and taking a text template into the editor. */
@RunWith(RobolectricTestRunner.class)
public class AnchorChoiceTest {

    @Before
    public void setUp() throws Exception {
        // Prepares the device, then the voice list that name and every test read from
        // AnchorManager.
        Probe.device();
        Probe.anchors();
    }

    /**
     * Reads the i-th voice's name from the loaded list, so expected values follow the data rather
     * than fixed names. Throws if the list is shorter than i+1.
     */
    static String name(int i) {
        return AnchorManager.instance().getAnchors().get(i).getDetail().getAnchor().getName();
    }

    // J26
    @Test
    public void choosingAVoiceStoresItResetsSpeedAndTellsBothEditors() {
        // Speed is set to 80 first, so the later "50" proves that choosing a voice resets it.
        SettingsStore.getInstance().setVoiceSpeed(80);
        RefreshEvents events = RefreshEvents.listen();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AnchorActivity.class).putExtra("type", "muilt");
        AnchorActivity screen = Robolectric.buildActivity(AnchorActivity.class, i).setup().get();
        assertTrue(screen.mAnchorLv.getAdapter().getCount() > 0);
        // The first tab label must be the first voice type's name.
        assertEquals(AnchorManager.instance().getAnchorTypes().getItems().get(0).getName(), screen.labels[0]);

        // search by name hides the tabs and lists the matches
        Anchor wanted = AnchorManager.instance().getAnchors().get(1);
        // Typing a voice's name filters the list and hides the label grid. The first row of the
        // filtered adapter is then the match.
        screen.mInputEt.setText(name(1));
        assertEquals(View.GONE, screen.mLabelGv.getVisibility());
        ListAdapter found = screen.mAnchorLv.getAdapter();
        // getView with no convert view and no parent builds a fresh row whose click handler is
        // live.
        found.getView(0, null, null).findViewById(R.id.anchor).performClick();
        Probe.idle();
        // The choice stores the voice's name and id, resets the speed to "50", posts both anchor
        // and anchor2, and closes the screen.
        assertEquals(name(1), SettingsStore.getInstance().getVoicePersonName());
        assertEquals(wanted.getDetail().getAnchor().getId(), SettingsStore.getInstance().getVoicePersonId());
        assertEquals("50", SettingsStore.getInstance().getVoiceSpeed());
        assertNotNull(events.last("anchor"));
        assertNotNull(events.last("anchor2"));
        assertTrue(screen.isFinishing());
        events.stop();
    }

    // J26: the rows show; a preview ends with the row playing, its loading spinner gone
    @Test
    public void voiceRowsShowAndAPreviewedRowPlays() {
        AnchorActivity screen = Robolectric.buildActivity(AnchorActivity.class).setup().get();
        View row = screen.mAnchorLv.getAdapter().getView(0, null, null);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.m_root_ll).getVisibility());
        // After a preview tap the row's spinner is gone, its play icon shows, and its label reads
        // "暂停".
        Probe.tap(row, R.id.play_layout);
        assertEquals(View.GONE, row.findViewById(R.id.progress_wheel).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.play_iv).getVisibility());
        assertEquals("暂停", Probe.text(row, R.id.play_tv));
    }

    // J27 (the screen side; the store is tested with the storage)
    @Test
    public void aCollectedVoiceAppearsUnderTheCollectionTab() {
        AnchorActivity screen = Robolectric.buildActivity(AnchorActivity.class).setup().get();
        View row = screen.mAnchorLv.getAdapter().getView(2, null, null);
        String collected = Probe.text(row, R.id.name);
        // Collects the third row's voice; the last tab, "收藏", must then list a row showing its
        // name.
        Probe.tap(row, R.id.collection_layout);
        int tab = screen.labels.length - 1;
        assertEquals("收藏", screen.labels[tab]);
        org.robolectric.Shadows.shadowOf(screen.mLabelGv).performItemClick(tab);
        Probe.idle();
        ListAdapter list = screen.mAnchorLv.getAdapter();
        boolean listed = false;
        // OR-ing over every row finds the name anywhere in the list.
        for (int i = 0; i < list.getCount(); i++) listed |= Probe.shows(list.getView(i, null, null), collected);
        assertTrue(listed);
    }

    /**
     * Returns the latest dialog only if it holds more_anchors_iv; any other dialog, or none, gives
     * null.
     */
    static Dialog welcome() {
        Dialog d = Probe.dialog();
        return d != null && d.findViewById(R.id.more_anchors_iv) != null ? d : null;
    }

    /**
     * Sets the server's newAnchor value and reloads the remote config. The one-element array lets
     * the callback's flag be read from the polling lambda, and the wait lasts up to 10 s.
     */
    static void config(String newAnchor) throws Exception {
        TestHost.server().setConfig("newAnchor", newAnchor);
        boolean[] loaded = {false};
        RemoteConfig.getInstance().loadConfig(() -> loaded[0] = true);
        TestHost.runUntil(() -> loaded[0], 10000);
    }

    // J28
    @Test
    public void welcomePickerShowsUpToItsLimitAndSetsTheChosenVoice() throws Exception {
        try {
            // Traced through this test: with these fields the picker shows on two launches but not
            // a third. With the third field set to 0, it stays hidden even after the counter is
            // reset.
            config(name(0) + ";" + name(1) + ";1;2");
            // The counter starts at 0 and must read 1 after the picker first shows.
            PrefsHelper.put(RuntimeEnvironment.getApplication(), "showWelcomeDialog", 0L);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Dialog d = welcome();
            assertEquals(1L, PrefsHelper.get(home, "showWelcomeDialog", 0L));
            RecyclerView list = Probe.laidOut(d.findViewById(R.id.recycler_view));
            // Two names in the setting give exactly two rows.
            assertEquals(2, list.getAdapter().getItemCount());
            // Choosing the second row stores that voice and dismisses the picker.
            list.getChildAt(1).findViewById(R.id.matching_payment_tv).performClick();
            Probe.idle();
            assertEquals(name(1), SettingsStore.getInstance().getVoicePersonName());
            assertFalse(d.isShowing());

            // second showing: "more" opens the voice screen
            HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
            welcome().findViewById(R.id.more_anchors_iv).performClick();
            assertEquals(AnchorActivity.class.getName(), Probe.startedClass(again));

            // limit reached, or the flag off: no picker
            Robolectric.buildActivity(HomeActivity.class).setup();
            assertNull(welcome());
            PrefsHelper.put(RuntimeEnvironment.getApplication(), "showWelcomeDialog", 0L);
            config(name(0) + ";" + name(1) + ";0;2");
            Robolectric.buildActivity(HomeActivity.class).setup();
            assertNull(welcome());
        } finally {
            // Runs even on failure, putting back a two-name setting so later tests see the usual
            // config.
            config("晓晓;云健");
        }
    }

    // J32
    @Test
    public void aTextTemplateGoesIntoTheEditor() throws Exception {
        // the launch fetches the templates and their categories (1025, 1026)
        SamplesManager.instance().onRefresh("text");
        // Waits up to 10 s for the text templates to be fetched.
        TestHost.runUntil(() -> SamplesManager.instance().getTextSamples(), 10000);
        ExampleTxtActivity screen = Robolectric.buildActivity(ExampleTxtActivity.class).setup().get();
        ((ViewPager) screen.findViewById(R.id.vp)).setCurrentItem(1, false);
        Probe.readableTabs(screen.findViewById(R.id.stl_));
        ListView list = Probe.fragment(screen, TextSamplesFragment.class).getView().findViewById(R.id.text_samples_list);
        TestHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        // the first category (广告) holds two of the three templates
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, null);
        String text = Probe.text(row, R.id.m_text_tv);
        assertTrue(text.length() > 0);

        RefreshEvents events = RefreshEvents.listen();
        // Using a template opens HomeActivity, stores its text under "cache", and posts home_index
        // 0 and txtInput, as sending extracted text does.
        Probe.tap(row, R.id.m_use_tv);
        assertEquals(HomeActivity.class.getName(), Probe.startedClass(screen));
        assertEquals(text, PrefsHelper.get(screen, "cache", ""));
        assertEquals(0, events.last("home_index").index);
        assertNotNull(events.last("txtInput"));
        events.stop();
    }

    // J34 (no screen hosts the fragment: the test puts it on an empty one)
    @Test
    public void recordSampleTypesBecomeReadableTabs() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecordSamplesFragment samples = new RecordSamplesFragment();
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, samples).commitNow();
        SlidingTabLayout tabs = samples.getView().findViewById(R.id.tl_1);
        // The two tabs appear only after the record sample types are fetched; this waits up to 10
        // s.
        TestHost.runUntil(() -> tabs.getTabCount() == 2, 10000);
        Probe.readableTabs(tabs);
    }

    // J33
    @Test
    public void aVideoSamplesVoiceBecomesTheEditorsVoice() throws Exception {
        // the launch fetches the video samples and their types (1029) into the cache files
        SamplesManager.instance().onRefresh("video");
        // Waits up to 20 s; the fetch must also leave the sample-type cache file on storage.
        TestHost.runUntil(() -> SamplesManager.instance().getVideoSamples(), 20000);
        assertTrue(FileUtil.exists(StoragePaths.videoSamplesTypeFilePath()));
        ExampleTxtActivity screen = Robolectric.buildActivity(ExampleTxtActivity.class).setup().get();
        RecyclerView list = Probe.fragment(screen, VideoSamplesFragment2.class).getView().findViewById(R.id.recycler_view);
        TestHost.runUntil(() -> Probe.laidOut(list).getChildCount() == 2, 10000);
        RefreshEvents events = RefreshEvents.listen();
        // the second sample's voice has since left the voice list
        Anchor gone = AnchorManager.instance().getAnchorByName("晓晓");
        // The voice goes back into the shared list right after the click is handled, before any
        // assertion that could fail.
        AnchorManager.instance().getAnchors().remove(gone);
        list.getChildAt(1).findViewById(R.id.tv_same_voice).performClick();
        Probe.idle();
        AnchorManager.instance().getAnchors().add(gone);
        // A sample whose voice is missing shows a toast naming it, and the screen stays open.
        assertEquals("主播(晓晓)调整中，请联系客服", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The first sample's voice is in the list, so it becomes the editor's voice, posts an
        // anchor event, and closes the screen.
        list.getChildAt(0).findViewById(R.id.tv_same_voice).performClick();
        Probe.idle();
        assertEquals("云健", SettingsStore.getInstance().getVoicePersonName());
        assertNotNull(events.last("anchor"));
        assertTrue(screen.isFinishing());
        events.stop();
    }
}
