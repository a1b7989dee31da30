/*
 * Keeps local RealData rows for real-voice orders, looked up by the order's id string, not by the
 * row ID. queryById always returns an object, so callers test ID != 0 to know whether a record
 * exists. insert fills in the row ID; update rewrites the four data columns of the row with that
 * order id.
 */
package com.my.peiyine.business.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.cloud.file.StoragePaths;

import java.io.File;

/**
 * 真人配音订单的本地记录（RealDataDbHelper 的 RealData 表）：订单 id、标题、作品文件名、分享链接
 */
public class RealDatabase {
    private static RealDatabase instance;
    private final RealDataDbHelper dbHelper;

    private RealDatabase(Context context) {
        // SQLite creates the file but not the folder it sits in
        new File(StoragePaths.voiceDataDirPath()).mkdirs();
        // The context here is already the application context, from getInstance.
        dbHelper = RealDataDbHelper.getInstance(context);
    }

    public static synchronized RealDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new RealDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 按订单 id 查找；没有记录时返回 ID == 0 的空 RealInfo
     */
    public synchronized RealInfo queryById(String realId) {
        RealInfo info = new RealInfo();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT ID, realId, title, mp3worksName, shareUrl FROM RealData WHERE realId=?",
                    new String[]{realId == null ? "" : realId});
            // If the same order id was inserted more than once, only the first row returned is
            // read.
            if (cursor.moveToFirst()) {
                info.ID = cursor.getInt(0);
                info.id = cursor.getString(1);
                info.title = cursor.getString(2);
                info.mp3worksName = cursor.getString(3);
                info.shareUrl = cursor.getString(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return info;
    }

    /**
     * Only these four columns are written: on insert the database assigns ID, and on update ID is
     * left untouched.
     */
    private ContentValues toValues(RealInfo info) {
        ContentValues values = new ContentValues();
        values.put("realId", info.id);
        values.put("title", info.title);
        values.put("mp3worksName", info.mp3worksName);
        values.put("shareUrl", info.shareUrl);
        return values;
    }

    public synchronized void insert(RealInfo info) {
        try {
            long id = dbHelper.getWritableDatabase().insert("RealData", null, toValues(info));
            // insert returns -1 on failure, which leaves info.ID as it was.
            if (id > 0) info.ID = (int) id;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void update(RealInfo info) {
        try {
            // A missing row means nothing is changed; update never adds a row, so new orders need
            // insert.
            dbHelper.getWritableDatabase().update("RealData", toValues(info), "realId=?", new String[]{info.id == null ? "" : info.id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
