/*
 * Exercises the app's local SQLite stores through the same calls its screens use: anchor
 * favourites, real orders, chosen local music, AI writing works and TTS records, plus path and
 * duration helpers on TTSData. The database files persist across tests in the process, so each
 * test tags its rows with a nanoTime-based unique value. It then filters query results down to its
 * own rows before asserting counts and order.
 */
package com.my.peiyine.business.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.my.peiyine.bl.bizinterface.model.AnchorCollectionBean;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.bl.bizinterface.model.WriteInfo;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.media.scan.AudioItem;
import com.my.peiyine.ui.exportshare.ExportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's SQLite stores, called the way its screens call them. Values are unique per test: the files live for the process. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * System.nanoTime gives a suffix that differs between calls, keeping rows of different tests
     * apart in the shared files.
     */
    static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    // J27
    @Test
    public void collectedAnchorIsMarkedAndListedOnce() {
        String id = unique("hs_anchor_");
        AnchorCollectionDao dao = AnchorCollectionDao.getInstance();
        assertFalse(dao.isCollected(id, "四郎"));
        // The insert runs twice with identical values, and the listing below must still show the
        // anchor only once.
        for (int i = 0; i < 2; i++) { // a second tap on 收藏 keeps one row
            AnchorCollectionBean bean = new AnchorCollectionBean();
            bean.setAnchorId(id);
            bean.setName("四郎");
            bean.setType("3");
            dao.insert(bean);
        }
        AnchorCollectionBean other = new AnchorCollectionBean();
        other.setAnchorId(id + "b");
        other.setName("思佳");
        other.setType("1");
        dao.insert(other);

        assertTrue(dao.isCollected(id, "四郎"));
        // isCollected matches the id and the name together, so the id stored under 四郎 is not
        // reported for 思佳.
        assertFalse("same id under another name", dao.isCollected(id, "思佳"));
        List<String> listed = new ArrayList<>();
        for (AnchorCollectionBean bean : dao.queryAll()) {
            // The prefix filter picks up both id and id + "b", and leaves out rows from other
            // tests.
            if (bean.getAnchorId().startsWith(id)) listed.add(bean.getAnchorId() + "/" + bean.getName() + "/" + bean.getType());
        }
        assertEquals("first collected first", Arrays.asList(id + "/四郎/3", id + "b/思佳/1"), listed);
    }

    // J111: stored once, updated by order id; an order opened for export takes the stored file name and link
    @Test
    public void realOrderIsStoredOnceAndReadBackForExport() {
        RealDatabase db = RealDatabase.getInstance(app());
        RealInfo order = new RealInfo();
        order.id = unique("R");
        order.title = "开业促销";
        order.mp3worksName = "promo.mp3";
        // An order that is not stored comes back as an object whose ID is 0, not as null.
        assertEquals("not stored yet", 0, db.queryById(order.id).ID);
        db.insert(order);
        order.shareUrl = "https://share.test/r1";
        // The share link is added after the insert and persists only through update, which finds
        // the row by order id.
        db.update(order);

        RealInfo stored = db.queryById(order.id);
        assertNotEquals(0, stored.ID);
        assertEquals("开业促销", stored.title);
        assertEquals("promo.mp3", stored.mp3worksName);
        assertEquals("https://share.test/r1", stored.shareUrl);

        // This object lacks mp3worksName and shareUrl. Opening the export screen with it must
        // leave the stored values in place.
        RealInfo fromList = new RealInfo(); // as the order list hands it over: no local fields
        fromList.id = order.id;
        fromList.text = "开业促销，全场八折";
        Intent intent = new Intent(app(), ExportActivity.class).putExtra("from", "real").putExtra("real_data", fromList);
        // setup takes the activity through its creation lifecycle, which is where it reads the
        // real_data extra.
        Robolectric.buildActivity(ExportActivity.class, intent).setup();
        stored = db.queryById(order.id);
        assertEquals("promo.mp3", stored.mp3worksName);
        assertEquals("https://share.test/r1", stored.shareUrl);
    }

    // J38
    @Test
    public void localMusicIsAddedFoundByNameAndDeleted() {
        AudioRecordDao dao = AudioRecordDao.getInstance(app());
        String table = "ChoiceMusic", tag = unique("");
        String[] names = {"晨光" + tag, "夜曲" + tag, "晨跑" + tag};
        for (String name : names) {
            AudioItem item = new AudioItem();
            item.name = name;
            item.singer = "歌手";
            item.path = StoragePaths.musicDirPath() + name + ".mp3";
            item.duration = 61000;
            item.size = 2048;
            // The existence check by name precedes the insert, as the screens do, so reruns within
            // the process do not add the same name twice.
            if (!dao.existsByName(item.name, table)) dao.insert(item, table);
        }
        assertTrue(dao.existsByName(names[1], table));
        // existsByName needs the exact stored name. The bare 夜曲 without its tag is not found.
        assertFalse("exact name only", dao.existsByName("夜曲", table));

        // Searching for 晨 returns names containing it: 晨光 and 晨跑 of this test, but not 夜曲. Rows
        // from other tests are dropped by the tag.
        List<AudioItem> found = dao.queryByName(table, "晨");
        List<String> mine = new ArrayList<>();
        for (AudioItem item : found) if (item.name.endsWith(tag)) mine.add(item.name);
        assertEquals(2, mine.size());
        assertTrue(mine.contains(names[0]) && mine.contains(names[2]));

        List<AudioItem> all = dao.queryAll(table);
        // queryAll lists the newest first, so the last name inserted, names[2], is at index 0.
        assertEquals("newest first", names[2], all.get(0).name);
        assertEquals(61000, all.get(0).duration);
        assertEquals(2048, all.get(0).size);
        // Deleting that item removes only its row, and the earlier 晨光 stays.
        dao.deleteItem(all.get(0), table);
        assertFalse(dao.existsByName(names[2], table));
        assertTrue(dao.existsByName(names[0], table));
    }

    // J22
    @Test
    public void aiWorksAreListedByTypeAndDeleted() {
        WorkDao dao = WorkDao.getInstance();
        String tag = unique("");
        // Type 1 and type 2 separate the two kinds of work. queryByType returns only the requested
        // kind.
        WriteInfo first = work("写一段开场白" + tag, 1), second = work("再写一段" + tag, 1), rewrite = work("改写" + tag, 2);
        for (WriteInfo info : new WriteInfo[] {first, second, rewrite}) dao.insert(info); // SaveDialog 确定

        List<String> created = new ArrayList<>();
        for (WriteInfo info : dao.queryByType("1")) {
            assertEquals(1, info.type);
            if (info.question.endsWith(tag)) created.add(info.question + "=" + info.answer);
        }
        // Newest first: second was inserted after first, so it is listed before it.
        assertEquals(Arrays.asList(second.question + "=答:" + second.question, first.question + "=答:" + first.question), created);

        // The first entry of the type 1 list is the newest one, which is second.
        dao.delete(dao.queryByType("1").get(0)); // 管理 → check → 删除
        boolean secondLeft = false, firstLeft = false;
        for (WriteInfo info : dao.queryByType("1")) {
            secondLeft |= info.question.equals(second.question);
            firstLeft |= info.question.equals(first.question);
        }
        assertFalse(secondLeft);
        assertTrue(firstLeft);
        // Deleting a type 1 work leaves the type 2 rewrite listed.
        assertEquals(rewrite.question, dao.queryByType("2").get(0).question);
    }

    static WriteInfo work(String question, int type) {
        WriteInfo info = new WriteInfo();
        info.question = question;
        // The answer is derived from the question, so the assertion can check that each question
        // is read back with its own answer.
        info.answer = "答:" + question;
        info.type = type;
        return info;
    }

    // J43: records saved by a user are listed for that user, found by cloud id, updated and deleted
    @Test
    public void ttsRecordsAreListedPerUserUpdatedAndDeleted() {
        TtsDataDao dao = TtsDataDao.getInstance(app());
        String user = unique("u");
        // save records the current session user, so setting userId here decides which user the
        // record belongs to.
        UserSession.getInstance().userId = user;
        TTSData mine = new TTSData();
        mine.title = "我的作品";
        mine.text = "今天天气很好";
        mine.time = "2026-12-15 08:00:00";
        // nanoTime modulo 1000000000 fits in an int and serves as a cloud id not used by earlier
        // tests.
        mine.uploadId = (int) (System.nanoTime() % 1000000000);
        mine.duration = 3000;
        dao.save(mine);
        // save writes the generated row ID back into the object.
        assertNotEquals(0, mine.ID);
        UserSession.getInstance().userId = user + "x";
        TTSData others = new TTSData();
        others.title = "别人的";
        dao.save(others);
        // The session is switched back so the owner of mine is the current user again.
        UserSession.getInstance().userId = user;

        ArrayList<TTSData> listed = dao.queryByUserId(user);
        assertEquals(1, listed.size());
        assertEquals(mine.ID, listed.get(0).ID);
        assertEquals("今天天气很好", listed.get(0).text);
        assertEquals(3000, listed.get(0).duration, 0);
        // queryAll ignores the user and lists the newest first, so the other user's later record
        // leads.
        assertEquals("newest first", others.ID, dao.queryAll().get(0).ID);
        // For this record, the cache key equals the stored text.
        assertEquals("今天天气很好", dao.buildCacheKey(mine.ID));

        // findById looks a record up by its cloud upload id, passed as a string.
        TTSData synced = dao.findById(String.valueOf(mine.uploadId)); // cloud sync updates the local row
        synced.shareUrl = "https://share.test/w";
        synced.mp3Purchased = true;
        dao.update(synced);
        TTSData again = dao.queryByUserId(user).get(0);
        assertEquals("https://share.test/w", again.shareUrl);
        assertTrue(again.mp3Purchased);

        dao.delete(again);
        assertTrue(dao.queryByUserId(user).isEmpty());
        // After the delete, a lookup by cloud id returns null.
        assertNull(dao.findById(String.valueOf(mine.uploadId)));
    }

    // J174
    @Test
    public void recordPathsAndDurationTexts() {
        TTSData data = new TTSData();
        data.mp3worksName = "配音作品.mp3";
        data.time = "20261215080000";
        assertEquals(StoragePaths.externalRootPath() + "配音作品.mp3", data.getExportMp3Path());
        assertEquals(StoragePaths.externalRootPath() + "配音作品.mp4", data.getExportMp4Path());
        assertEquals(StoragePaths.worksDirPath() + "配音作品.mp3", data.getMp3worksPath());
        // With no title, the subtitle name comes from time. Once a title is set, the title is used
        // instead.
        assertEquals(StoragePaths.worksDirPath() + "20261215080000.lrc", data.getLrcworksPath());
        data.title = "开场白";
        assertEquals(StoragePaths.worksDirPath() + "开场白.lrc", data.getLrcworksPath());

        // A zero duration formats as 00:00:00. The 3725000 ms below is 1 h, 2 min and 5 s, giving
        // 01:02:05.
        assertEquals("00:00:00", data.getDuration());
        data.duration = 3725000;
        assertEquals("01:02:05", data.getDuration());
        data.duration = 390000;
        // getEncodeDuration reads the duration as six times the spoken length. 390000 / 6 = 65000
        // ms gives 1分 5秒, 6 × 45000 gives 45秒, and 6 × 3725000 gives 1时2分 5秒.
        assertEquals("1分 5秒", data.getEncodeDuration());
        data.duration = 6 * 45000;
        assertEquals("45秒", data.getEncodeDuration());
        data.duration = 6 * 3725000;
        assertEquals("1时2分 5秒", data.getEncodeDuration());
    }
}
