/*
 * Covers three app services in one Robolectric process: SettingsStore together with UserManager's
 * VIP flags, the StoragePaths layout, and MyApplication's SMS resend countdown. Persistence is
 * checked through reopen, which clears the store's singleton so the next getInstance reads back
 * what the earlier instance wrote, as after a process restart. The countdown test drives the main
 * looper with advance for ticks, but also sleeps in real time, because the remaining window is
 * measured on the wall clock. The settings test undoes its login and reopens the store in finally.
 */
package com.my.peiyine.cloud.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.model.AnchorDetail;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.coinpay.callback.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J172 settings and VIP flags, J173 the storage layout, J136 the SMS resend countdown. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPathsTest {

    /** The store as a new process opens it, over this test's app (the store keeps its first context). */
    static SettingsStore reopen() throws Exception {
        // Reflection reaches the private static instance field; setting it to null makes
        // getInstance build a new store over the current test application.
        Field field = SettingsStore.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        return SettingsStore.getInstance();
    }

    // J172: a fresh install is no member, even once logged in; values written survive a restart
    @Test
    public void freshInstallHasNoMembershipAndSettingsSurviveARestart() throws Exception {
        SettingsStore store = reopen();
        // With userId and sid set, UserManager sees a logged-in user, so the false VIP checks
        // below prove a fresh install grants nothing even after login.
        UserSession.getInstance().userId = "8600010";
        UserSession.sid = "sid-8600010";
        try {
            assertFalse("1".equals(store.getVipStatus()) || "1".equals(store.getSVipStatus()));
            assertFalse(UserManager.getInstance().isVip());
            assertFalse(UserManager.getInstance().isSvip());
            assertEquals("50", store.getVoiceSpeed());
            assertEquals(0.5f, store.getBackgroundMusicVolume(), 0);
            assertFalse(store.isBackgroundMusic());
            assertEquals("0", store.getIsSrt());
            assertEquals("四郎", store.getVoiceList4().get(0).getName());

            store.setVoiceSpeed(70);
            store.setBackgroundMusicVolume(0.2f);
            store.setBackgroundMusicPath("晨光;/music/晨光.mp3");
            store.setIsBackgroundMusic(true);
            store.setIsSrt("1");
            // An empty string is stored here to check how the limit reads back after reopening.
            store.setSeniorLimit("");
            // Status "1" is the value compared against above; together with the login it is what
            // later makes isVip true.
            store.setVipStatus("1");
            store.setVipEndTime("2027-01-15");
            // subList(1, 3) takes the default entries at indexes 1 and 2 and is copied because a
            // subList is only a view of the store's list; after saving, the former index 1, 解说小帅,
            // comes first and the list holds two entries.
            List<AnchorDetail.AnchorBean> voices = new ArrayList<>(store.getVoiceList4().subList(1, 3));
            store.setVoiceList4(voices);

            // A second reopen drops the in-memory store, so every value checked below comes from
            // storage.
            SettingsStore again = reopen();
            assertEquals("70", again.getVoiceSpeed());
            assertEquals(0.2f, again.getBackgroundMusicVolume(), 0);
            assertEquals("晨光;/music/晨光.mp3", again.getBackgroundMusicPath());
            assertTrue(again.isBackgroundMusic());
            assertEquals("1", again.getIsSrt());
            assertEquals("an empty limit is no limit", Integer.MAX_VALUE, again.getSeniorLimit());
            assertEquals("2027-01-15", again.getVipEndTime());
            assertEquals(2, again.getVoiceList4().size());
            assertEquals("解说小帅", again.getVoiceList4().get(0).getName());
            assertTrue(UserManager.getInstance().isVip());
            assertFalse(UserManager.getInstance().isSvip());

            // Clearing only sid, with the VIP status still "1", turns isVip false.
            UserSession.sid = "";
            assertFalse("membership needs a login", UserManager.getInstance().isVip());
        } finally {
            // Restores the logged-out session and a newly opened store even when an assertion
            // above fails.
            UserSession.sid = "";
            UserSession.getInstance().userId = "";
            reopen();
        }
    }

    // J173
    @Test
    public void storageLayoutSitsUnderTheAppRootAndTheFilesDir() {
        String root = StoragePaths.rootPath();
        assertEquals("peiyine", new File(root).getName());
        String[] dirs = {StoragePaths.samplesDirPath(), StoragePaths.rootImgDirPath(), StoragePaths.voiceDataDirPath(),
                StoragePaths.confDirPath(), StoragePaths.musicDirPath(), StoragePaths.rootTmpDirPath(),
                StoragePaths.tmpMixDirPath(), StoragePaths.worksDirPath(), StoragePaths.signDirPath()};
        String[] names = {"samples", "img", "voicedata", "conf", "music", "tmp", "tmpm", "works", "sign"};
        for (int i = 0; i < dirs.length; i++) {
            // Every directory is root, separator, name, separator: with a root of /x/peiyine the
            // samples path is /x/peiyine/samples/.
            assertEquals(root + File.separator + names[i] + File.separator, dirs[i]);
        }
        String files = StoragePaths.filesDirPath();
        assertEquals("files", new File(files).getName());
        // These files-dir paths are compared with a literal slash rather than File.separator.
        assertEquals(files + "/conf/", StoragePaths.filesConfDirPath());
        assertEquals(files + "/log/", StoragePaths.logDirPath());
        assertEquals(files + "/conf/anchors.data", StoragePaths.anchorsFilePath());
        assertEquals(root + "/conf/anchors.data", StoragePaths.rootAnchorsFilePath());
        assertEquals(files + "/conf/.charge.data", StoragePaths.chargeFilePath());
        assertEquals(root + "/sign/.coupon.data", StoragePaths.couponFilePath());
        assertEquals(root + "/music/.mix.mp3", StoragePaths.mixMp3Path());
        assertEquals(Environment.getExternalStorageDirectory() + "/.random_deviceid.txt", StoragePaths.randomDeviceIdFilePath());
        assertTrue(StoragePaths.externalRootPath().endsWith("/peiyine/"));
        assertTrue(StoragePaths.externalToolsDirPath().contains("/PeiyinTools/"));

        StoragePaths.ensureRootDir();
        assertTrue(new File(root).isDirectory());
        assertEquals(StoragePaths.samplesDirPath() + "s1.mp3", StoragePaths.ensureSamplePath("https://cdn.test/a/s1.mp3?v=2"));
        assertTrue(new File(StoragePaths.samplesDirPath()).isDirectory());
    }

    /**
     * Records the first and latest tick values and whether onFinish ran; -1 means no tick has
     * arrived yet.
     */
    static class Ticks implements CountdownHelper.CountdownListener {
        long first = -1, last = -1;
        boolean finished;

        @Override
        public void onTick(long millisUntilFinished) {
            if (first < 0) first = millisUntilFinished;
            last = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    static void advance(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every message due in that
        // span, so countdown ticks fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // J136: one 60 s window per phone (wall clock); asking again inside it only counts down what is left
    @Test
    public void smsResendCountdownKeepsOneWindowPerPhone() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Ticks first = new Ticks();
        // Starts a 60 s window with 1 s ticks for this phone; the first tick, delivered within one
        // advanced second, carries the full 60000.
        app.initTracker(60000, 1000, "13800000001", first);
        advance(1000);
        assertEquals(60000, first.first);
        // A real sleep, since looper time does not move the wall-clock window: after about 1.5 s
        // the remaining time is near 58500, and the lower bound of 50000 allows for slow runs.
        Thread.sleep(1500);
        long left = app.getStatValue("13800000001");
        assertTrue("about 58.5 s left: " + left, left > 50000 && left <= 58500);

        Ticks again = new Ticks();
        // Asking again for the same phone inside the window replaces the countdown but starts it
        // from what is left, not from 60000.
        app.initTracker(60000, 1000, "13800000001", again);
        advance(1000);
        assertTrue("continues the window: " + again.first, again.first > 50000 && again.first <= 58500);
        // 60 s of looper time runs out the continued countdown; the first listener never finishes,
        // showing the earlier countdown was stopped when replaced.
        advance(60000);
        assertTrue(again.finished);
        assertFalse("the replaced countdown stops", first.finished);
        assertEquals("no window for a phone never asked", 0, app.getStatValue("13900000002"));

        Ticks other = new Ticks();
        app.initTracker(60000, 1000, "13900000002", other);
        advance(1000);
        assertEquals("a new phone gets the full minute", 60000, other.first);
        advance(60000);
        assertTrue(other.finished);
    }
}
