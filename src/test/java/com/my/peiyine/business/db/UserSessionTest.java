/*
 * Tests the persisted login session. login fills UserSession and saves it. restart clears the
 * static instance and sid through reflection, so the next getInstance must rebuild the session
 * from disk. Before each test, both session folders are emptied, because their paths are fixed for
 * the whole process. The tests cover the encoded file and its identical backup, logout clearing
 * the membership flags, and recovery of a session file found in an older place or under another
 * name, while unrelated files in the folder stay put.
 */
package com.my.peiyine.business.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.coinpay.callback.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** J137 the logged-in user store. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    /** Storage granted; no session files left by earlier tests (the paths are fixed per process). */
    @Before
    public void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // Only files are deleted, not the folders, so each test starts with no session file in
        // either place.
        for (String dir : new String[] {StoragePaths.filesConfDirPath(), StoragePaths.confDirPath()}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /** What a new process sees: no instance in memory, so the store reads its file again. */
    static UserSession restart() throws Exception {
        // Setting the private static instance field to null, and sid to "", discards the in-memory
        // session exactly as a new process would.
        Field field = UserSession.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        UserSession.sid = "";
        return UserSession.getInstance();
    }

    static UserSession login(String userId) {
        UserSession session = UserSession.getInstance();
        session.userId = userId;
        UserSession.sid = "sid-" + userId;
        session.name = "小明";
        session.telephone = "13800000000";
        session.addTaskId("t1");
        session.addTaskId("t2");
        // t1 is added twice. The session read back lists t1 and t2 only once each.
        session.addTaskId("t1");
        session.save();
        return session;
    }

    static File sessionFile() {
        // The session file is named by getUserKey inside the files conf folder. The backup uses
        // the same name in the conf folder.
        return new File(StoragePaths.filesConfDirPath() + UserSession.getUserKey());
    }

    // J137
    @Test
    public void loggedInUserComesBackAfterARestartFromItsEncodedFile() throws Exception {
        UserSession before = login("8600001");

        File file = sessionFile();
        assertTrue("session file written", file.isFile());
        // ISO_8859_1 maps every byte to one character, so the text search works on the file's raw
        // bytes whatever their encoding.
        String onDisk = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse("the file is encoded, not plain JSON", onDisk.contains("8600001") || onDisk.contains("userid"));
        assertArrayEquals("backup copy beside the app root", Files.readAllBytes(file.toPath()),
                Files.readAllBytes(new File(StoragePaths.confDirPath() + UserSession.getUserKey()).toPath()));

        UserSession after = restart();
        assertNotSame(before, after);
        assertTrue(after.isLoggedIn());
        assertEquals("8600001", after.userId);
        assertEquals("sid-8600001", UserSession.sid);
        assertEquals("小明", after.getDisplayName());
        assertEquals("13800000000", after.telephone);
        assertEquals(Arrays.asList("t1", "t2"), after.taskIds);
        assertTrue(after.hasTaskId("t2"));
        // This user id reports isNewUserId as true, while 8400002 in the next test reports false.
        assertTrue(after.isNewUserId());
    }

    // J137: logging out drops the user and the membership flags, also after a restart
    @Test
    public void logoutClearsTheUserAndTheMembership() throws Exception {
        login("8400002");
        assertFalse(UserSession.getInstance().isNewUserId());
        SettingsStore.getInstance().setVipStatus("1");
        SettingsStore.getInstance().setSVipStatus("1");
        // With both flags set to "1" in SettingsStore, UserManager reports the user as SVIP.
        assertTrue(UserManager.getInstance().isSvip());

        UserSession.getInstance().clear();

        // clear resets both membership flags to "-1" as well as the user data.
        assertEquals("-1", SettingsStore.getInstance().getVipStatus());
        assertEquals("-1", SettingsStore.getInstance().getSVipStatus());
        assertFalse(UserManager.getInstance().isVip());
        UserSession after = restart();
        assertFalse(after.isLoggedIn());
        // After logout and a restart, the display name is empty rather than the old 小明.
        assertEquals("", after.getDisplayName());
    }

    // J137: a session file left in an older place is taken back; other files of the folder are not
    @Test
    public void sessionFileInAnOldPlaceIsRecoveredAndOtherFilesAreLeft() throws Exception {
        login("8600003");
        File file = sessionFile();
        File legacy = new File(StoragePaths.filesDirPath() + UserSession.getUserKey());
        // The session file is moved to the files folder. On restart it must be loaded and moved
        // back, leaving the old place empty.
        assertTrue(file.renameTo(legacy));
        assertEquals("8600003", restart().userId);
        assertTrue(file.isFile());
        assertFalse(legacy.exists());

        File backup = new File(StoragePaths.confDirPath() + UserSession.getUserKey());
        // With the main file gone, the backup in the conf folder is what the restart loads, and it
        // is moved into the main place.
        assertTrue(file.delete());
        assertEquals("8600003", restart().userId);
        assertTrue(file.isFile());
        assertFalse("the backup is moved, not copied", backup.exists());

        // under another name in the same folder: taken back and loaded in the same start
        File other = new File(StoragePaths.filesConfDirPath() + "oldkey");
        // The session file is renamed in the same folder. The restart must still find it, load it
        // and restore its proper name.
        assertTrue(file.renameTo(other));
        assertEquals("8600003", restart().userId);
        assertTrue(file.isFile());
        assertFalse(other.exists());

        // nothing to recover: files the app keeps in the same folder stay untouched
        assertTrue(file.delete());
        // Adding download tasks leaves the app's other files in the session folder, which a
        // restart with no session to recover must not touch.
        for (int i = 0; i < 5; i++) {
            DownloadTask task = new DownloadTask();
            task.id = "music-" + i;
            task.name = "背景音乐" + i;
            task.localPath = StoragePaths.musicDirPath() + i + ".mp3";
            DownloadManage.getInstance().addTask(task);
        }
        // Both listings are sorted before comparing, because File.list returns names in no fixed
        // order.
        String[] kept = new File(StoragePaths.filesConfDirPath()).list();
        Arrays.sort(kept);
        assertFalse(restart().isLoggedIn());
        String[] now = new File(StoragePaths.filesConfDirPath()).list();
        Arrays.sort(now);
        assertArrayEquals(kept, now);
    }
}
