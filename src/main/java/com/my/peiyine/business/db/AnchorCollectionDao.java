/*
 * Stores favourite anchors in the AnchorCollection table and skips pairs of anchorId and name that
 * are already saved. Every method is synchronized on the single instance. Database errors are
 * printed and swallowed: callers get false or an empty list instead of an exception.
 */
package com.my.peiyine.business.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.model.AnchorCollectionBean;
import com.my.peiyine.cloud.file.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的主播（AnchorCollectionDbHelper 的 AnchorCollection 表）
 */
public class AnchorCollectionDao {
    private static AnchorCollectionDao instance;
    private final AnchorCollectionDbHelper dbHelper;

    private AnchorCollectionDao() {
        // SQLite creates the file but not the folder it sits in
        new File(StoragePaths.voiceDataDirPath()).mkdirs();
        // The application context is passed so the singleton helper holds no Activity.
        dbHelper = AnchorCollectionDbHelper.getInstance(MyApplication.getInstance());
    }

    public static synchronized AnchorCollectionDao getInstance() {
        if (instance == null) {
            instance = new AnchorCollectionDao();
        }
        return instance;
    }

    /**
     * 已经收藏的主播不再重复加入
     */
    public synchronized void insert(AnchorCollectionBean bean) {
        // The check and the insert run under the same lock, so two calls through this DAO cannot
        // both add the same pair. A failed check returns false, so the insert is still attempted.
        if (isCollected(bean.getAnchorId(), bean.getName())) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("anchorId", bean.getAnchorId());
            values.put("name", bean.getName());
            values.put("type", bean.getType());
            long id = dbHelper.getWritableDatabase().insert("AnchorCollection", null, values);
            // insert returns -1 on failure; the bean's id is then left as it was.
            if (id > 0) bean.setId((int) id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean isCollected(String anchorId, String name) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT ID FROM AnchorCollection WHERE anchorId=? AND name=?",
                    new String[]{anchorId == null ? "" : anchorId, name == null ? "" : name});
            // Any matching row means collected; the cursor is closed in finally on every path,
            // including the early returns.
            return cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * 全部收藏，先收藏的在前
     */
    public synchronized List<AnchorCollectionBean> queryAll() {
        List<AnchorCollectionBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // If a read fails partway, the loop stops and the rows read so far are still returned.
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT ID, anchorId, name, type FROM AnchorCollection ORDER BY ID", null);
            while (cursor.moveToNext()) {
                AnchorCollectionBean bean = new AnchorCollectionBean();
                bean.setId(cursor.getInt(0));
                bean.setAnchorId(cursor.getString(1));
                bean.setName(cursor.getString(2));
                bean.setType(cursor.getString(3));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }
}
