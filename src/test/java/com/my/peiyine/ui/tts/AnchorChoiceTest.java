package com.my.peiyine.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.TestHost;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.ui.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/** Choosing a voice: the voice screen and the welcome picker on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AnchorChoiceTest {

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        CommonUtils.createAppDirs();
        // the voices are fetched at launch (1101, 1102)
        AnchorManager.instance().loadAnchors();
        TestHost.runUntil(() -> AnchorManager.instance().getAnchorTypes() != null
                && !AnchorManager.instance().getAnchors().isEmpty(), 10000);
    }

    static View row(ListAdapter adapter, int position) {
        return adapter.getView(position, null, null);
    }

    // J26
    @Test
    public void choosingAVoiceStoresItResetsSpeedAndTellsBothEditors() {
        SettingsStore.getInstance().setVoiceSpeed(80);
        RefreshEvents events = RefreshEvents.listen();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AnchorActivity.class).putExtra("type", "muilt");
        AnchorActivity screen = Robolectric.buildActivity(AnchorActivity.class, i).setup().get();
        ListAdapter list = screen.mAnchorLv.getAdapter();
        assertTrue(list.getCount() > 0);
        assertEquals(AnchorManager.instance().getAnchorTypes().getItems().get(0).getName(), screen.labels[0]);

        // search by name hides the tabs and lists the matches
        Anchor wanted = AnchorManager.instance().getAnchors().get(1);
        String name = wanted.getDetail().getAnchor().getName();
        screen.mInputEt.setText(name);
        assertEquals(View.GONE, screen.mLabelGv.getVisibility());
        assertTrue(screen.mAnchorLv.getAdapter().getCount() >= 1);

        row(screen.mAnchorLv.getAdapter(), 0).findViewById(R.id.anchor).performClick();
        Probe.idle();
        assertEquals(name, SettingsStore.getInstance().getVoicePersonName());
        assertEquals(wanted.getDetail().getAnchor().getId(), SettingsStore.getInstance().getVoicePersonId());
        assertEquals("50", SettingsStore.getInstance().getVoiceSpeed());
        assertNotNull(events.last("anchor"));
        assertNotNull(events.last("anchor2"));
        assertTrue(screen.isFinishing());
        events.stop();
    }

    static Dialog welcome() {
        Dialog d = Probe.dialog();
        return d != null && d.findViewById(R.id.more_anchors_iv) != null ? d : null;
    }

    static void config(String newAnchor) throws Exception {
        TestHost.server().setConfig("newAnchor", newAnchor);
        boolean[] loaded = {false};
        RemoteConfig.getInstance().loadConfig(() -> loaded[0] = true);
        TestHost.runUntil(() -> loaded[0], 10000);
    }

    // J28
    @Test
    public void welcomePickerShowsUpToItsLimitAndSetsTheChosenVoice() throws Exception {
        String first = AnchorManager.instance().getAnchors().get(0).getDetail().getAnchor().getName();
        String second = AnchorManager.instance().getAnchors().get(1).getDetail().getAnchor().getName();
        try {
            config(first + ";" + second + ";1;2");
            PrefsHelper.put(RuntimeEnvironment.getApplication(), "showWelcomeDialog", 0L);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Dialog d = welcome();
            assertNotNull(d);
            assertEquals(1L, PrefsHelper.get(home, "showWelcomeDialog", 0L));
            RecyclerView list = d.findViewById(R.id.recycler_view);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            assertEquals(2, list.getAdapter().getItemCount());
            list.getChildAt(1).findViewById(R.id.matching_payment_tv).performClick();
            Probe.idle();
            assertEquals(second, SettingsStore.getInstance().getVoicePersonName());
            assertFalse(d.isShowing());

            // second showing: "more" opens the voice screen
            HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Dialog d2 = welcome();
            assertNotNull(d2);
            d2.findViewById(R.id.more_anchors_iv).performClick();
            assertEquals(AnchorActivity.class.getName(), Probe.startedClass(again));

            // limit reached, or the flag off: no picker
            Robolectric.buildActivity(HomeActivity.class).setup();
            assertEquals(null, welcome());
            PrefsHelper.put(RuntimeEnvironment.getApplication(), "showWelcomeDialog", 0L);
            config(first + ";" + second + ";0;2");
            Robolectric.buildActivity(HomeActivity.class).setup();
            assertEquals(null, welcome());
        } finally {
            config("晓晓;云健");
        }
    }
}
