/*
 * Robolectric tests of the app's start path against the test server that every test starts first:
 * the consent dialogs on the splash screen, tab switching on the home screen, and the stop message
 * driven by the server's minimum version. started() only peeks at the next launched activity, so
 * the same intent can be polled inside runUntil and then checked again. loadConfig() blocks until
 * RemoteConfig reports it has loaded, and the version test needs it before each screen it builds.
 */
package com.my.peiyine.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.TestHost;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.dialog.PrivacyDialog;
import com.my.peiyine.ui.fragment.HomeFragment;
import com.my.peiyine.ui.fragment.RealFragment;
import com.my.peiyine.ui.fragment.ToolsFragment;
import com.my.peiyine.ui.fragment.UserCenterFragment;
import com.my.peiyine.ui.fragment.WorkFragment;
import com.my.peiyine.ui.adapter.PagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J4 consent and start, J5 the five tabs, J7 the version kill switch. */
@RunWith(RobolectricTestRunner.class)
public class StartShellTest {

    @Before
    public void server() throws Exception {
        // Runs before every test. The same call later returns the object whose setConfig changes
        // what the remote config serves.
        TestHost.server();
    }

    static Intent started(Activity activity) {
        // peekNextStartedActivity leaves the intent in the queue, so polling it and then reading
        // its component in the next assertion both see the same launch; it returns null while
        // nothing has been started.
        return shadowOf(activity).peekNextStartedActivity();
    }

    // J4
    @Test
    public void firstLaunchAsksConsentRefusingAsksAgainAgreeingOpensHomeAndIsKept() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The privacy dialog must be the first dialog a fresh launch shows, within 10 seconds.
        TestHost.runUntil(() -> Probe.dialog() instanceof PrivacyDialog, 10000);

        // Refusing replaces the privacy dialog with a second dialog that still has an agreement
        // button, and no activity may be started yet.
        Probe.dialog().findViewById(R.id.disagreement).performClick();
        TestHost.runUntil(() -> Probe.dialog() != null && !(Probe.dialog() instanceof PrivacyDialog), 5000);
        Dialog statement = Probe.dialog();
        assertNotNull(statement.findViewById(R.id.agreement));
        assertEquals(null, started(splash));

        statement.findViewById(R.id.agreement).performClick();
        // Agreeing on that second dialog is what lets the splash screen go on to HomeActivity.
        TestHost.runUntil(() -> started(splash) != null, 15000);
        assertEquals(HomeActivity.class.getName(), started(splash).getComponent().getClassName());

        // a second launch of the same version goes straight on
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The shown-dialog count taken just before this launch must be unchanged after it, which
        // proves consent is kept and no dialog appears the second time.
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.runUntil(() -> started(again) != null, 15000);
        assertEquals(HomeActivity.class.getName(), started(again).getComponent().getClassName());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    // J5
    @Test
    public void eachTabShowsItsFragment() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        // The two arrays are parallel: clicking tabs[i] must make shown[i] the current page, and
        // the home tab comes last so it is reached by switching back.
        int[] tabs = {R.id.m_work_ll, R.id.m_real_ll, R.id.m_tool_ll, R.id.m_mine_ll, R.id.m_home_ll};
        Class<?>[] shown = {WorkFragment.class, RealFragment.class, ToolsFragment.class, UserCenterFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // Idling the main looper lets the work posted by the click run before the current item
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The fragment is taken from the adapter at the pager's current item, and isAdded
            // confirms it is attached and not only created.
            Fragment fragment = ((PagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            assertEquals(shown[i], fragment.getClass());
            assertTrue(fragment.isAdded());
        }
    }

    static void loadConfig() throws Exception {
        // A one-element array lets the callback lambda set a flag; runUntil polls it for up to 10
        // seconds.
        boolean[] loaded = {false};
        RemoteConfig.getInstance().loadConfig(() -> loaded[0] = true);
        TestHost.runUntil(() -> loaded[0], 10000);
    }

    // J7
    @Test
    public void aVersionBelowTheServersMinimumIsStopped() throws Exception {
        // The stop message is read from the app's own resources, so the check follows whatever
        // text the app shows.
        String stopped = RuntimeEnvironment.getApplication().getString(R.string.invalid_version);
        loadConfig();
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // With the default config the version passes and the latest dialog must not carry the stop
        // message.
        assertFalse(Probe.shows(Probe.dialog(), stopped));

        // A minimum of 999999 puts the app's version below the server's minimum, so a new
        // HomeActivity must show the stop message. The finally block restores "0" so later tests
        // sharing the server are not stopped.
        TestHost.server().setConfig("minVersionCode", "999999");
        try {
            loadConfig();
            Robolectric.buildActivity(HomeActivity.class).setup();
            TestHost.runUntil(() -> Probe.shows(Probe.dialog(), stopped), 5000);
        } finally {
            TestHost.server().setConfig("minVersionCode", "0");
        }
    }
}
