/*
 * Robolectric tests of the application's start-up work. They check what process creation
 * registers, that initServices sets up the session and foreground tracking, and that storage setup
 * and HomeActivity copy bundled music and reset daily preferences. Each test starts the stub
 * server in @Before. Tests seed preferences with stale values and assert that they were reset.
 */
package com.my.peiyine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.os.Looper;

import com.mingyang.common.SessionManager;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.DeviceIdHolder;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.ui.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/** The app's start: process init, SDK init after consent, storage setup, home housekeeping, foreground tracking. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void server() throws Exception {
        TestHost.server();
    }

    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    static String today() {
        // formatTimestamp receives seconds since the epoch as a string, so the milliseconds are
        // divided by 1000 first.
        return CommonUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd");
    }

    // J1
    @Test
    public void processStartRegistersTheSubtitleFontAndChannel() {
        assertSame(app(), MyApplication.getInstance());
        File font = new File(app().getCacheDir(), "font2");
        assertTrue("font copied for ffmpeg", font.length() > 0);
        // The channel reported by CommonUtils is expected to be cached as the device id.
        assertEquals(CommonUtils.getChannel(), DeviceIdHolder.deviceIdCache);
    }

    // J2, J8
    @Test
    public void servicesAfterConsentRegisterTheSessionAndTrackForegroundActivities() {
        app().initServices();
        assertNotNull(SessionManager.getInstance().services());
        // The app is not in the foreground until an activity resumes; pausing and stopping that
        // activity makes it false again.
        assertFalse(app().isInForeground());
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(app().isInForeground());
        screen.pause().stop();
        assertFalse(app().isInForeground());
        screen.destroy();
    }

    // J3
    @Test
    public void storageGrantCopiesMusicAndResetsDailyFlags() throws Exception {
        grantStorage();
        PrefsHelper.put(app(), "SignStatus", true);
        PrefsHelper.put(app(), "CopyExtraction", 3);
        SettingsStore.getInstance().setIsToday("2000-01-01");
        // a fresh process: the storage setup has not run yet
        java.lang.reflect.Field done = MyApplication.class.getDeclaredField("initialized");
        done.setAccessible(true);
        done.set(null, false);

        app().initUmeng();

        assertTrue(new File(StoragePaths.musicDirPath(), "diamond.mp3").length() > 0);
        assertTrue(new File(StoragePaths.musicDirPath(), "samplebgm.mp3").length() > 0);
        // The defaults passed to get differ from the expected values, so a removed key would fail
        // the assertion rather than pass it.
        assertEquals(false, PrefsHelper.get(app(), "SignStatus", true));
        assertEquals(0, PrefsHelper.get(app(), "CopyExtraction", 3));
        // the day is recorded once the server answers the update check
        TestHost.runUntil(() -> today().equals(SettingsStore.getInstance().getIsToday()), 10000);
    }

    // J6
    @Test
    public void homeStartCopiesMusicAndResetsTheDaysSignState() throws Exception {
        grantStorage();
        PrefsHelper.put(app(), "SignStatus", true);
        PrefsHelper.put(app(), "RemoveCopyExtraction", 2);
        // An old sign date sets up the change of day that the test expects HomeActivity to act on.
        SettingsStore.getInstance().setSignDate("2000-01-01");

        Robolectric.buildActivity(HomeActivity.class).setup();
        // Runs the main-looper work posted during setup so the housekeeping has finished before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(StoragePaths.musicDirPath(), "diamond.mp3").length() > 0);
        assertEquals(false, PrefsHelper.get(app(), "SignStatus", true));
        assertEquals(0, PrefsHelper.get(app(), "RemoveCopyExtraction", 2));
    }
}
