/*
 * Persists TTSData objects in the TTSData table as a Gson JSON string, with a few fields copied
 * into their own columns for filtering and sorting. All reads go through the private query helper.
 * It parses the data column and then sets ID from the row, so the column value wins over the JSON.
 * save picks insert or update from data.ID, and after an insert it updates once more so the JSON
 * holds the new ID.
 */
package com.my.peiyine.business.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 生成的声音（TTSData）的存取。每条记录的全部字段以 JSON 存在 data 列，
 * 查询用到的字段另有自己的列：userid 是保存时登录的用户，uploadid 是云端作品 id。
 */
public class TtsDataDao {
    private static TtsDataDao instance;
    private final TTSDatabase database;
    private final Gson gson = new Gson();

    private TtsDataDao(Context context) {
        database = TTSDatabase.getInstance(context);
    }

    public static synchronized TtsDataDao getInstance(Context context) {
        if (instance == null) {
            instance = new TtsDataDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Updates pass withUser false, so userid is absent from the values and the user recorded at
     * insert time is kept.
     */
    private ContentValues toValues(TTSData data, boolean withUser) {
        ContentValues values = new ContentValues();
        if (withUser) {
            values.put("userid", UserSession.getInstance().userId);
        }
        // Stored as its string form, so findById must be given the same text.
        values.put("uploadid", String.valueOf(data.uploadId));
        values.put("type", data.type);
        values.put("title", data.title);
        values.put("time", data.time);
        values.put("data", gson.toJson(data));
        return values;
    }

    /**
     * 新增一条记录，保存后 data.ID 为新的行号；已存过的记录（ID > 0）就地更新
     */
    public synchronized void save(TTSData data) {
        // An ID above 0 means the row already exists; 0 or less goes to insert.
        if (data.ID > 0) {
            update(data);
            return;
        }
        try {
            long id = database.getWritableDatabase().insert("TTSData", null, toValues(data, true));
            // insert returns -1 on failure; data.ID then stays unchanged and a later save tries to
            // insert again. For example, if the new row is 12, data.ID becomes 12 and the update
            // below rewrites the JSON, which was first written with the old ID, to carry 12.
            if (id > 0) {
                data.ID = (int) id;
                // the stored JSON must carry the row id too
                update(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void update(TTSData data) {
        try {
            database.getWritableDatabase().update("TTSData", toValues(data, false), "ID=?", new String[]{String.valueOf(data.ID)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void delete(TTSData data) {
        try {
            database.getWritableDatabase().delete("TTSData", "ID=?", new String[]{String.valueOf(data.ID)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按云端作品 id（TTSData.uploadId）查找，没有时为 null
     */
    public synchronized TTSData findById(String uploadId) {
        // Several rows can share an upload id; ORDER BY ID DESC makes the newest win. A null
        // uploadId makes rawQuery throw; query catches that and this returns null.
        ArrayList<TTSData> list = query("SELECT ID, data FROM TTSData WHERE uploadid=? ORDER BY ID DESC", new String[]{uploadId});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 全部记录，新的在前
     */
    public synchronized ArrayList<TTSData> queryAll() {
        return query("SELECT ID, data FROM TTSData ORDER BY ID DESC", null);
    }

    /**
     * 某个用户保存的记录，新的在前
     */
    public synchronized ArrayList<TTSData> queryByUserId(String userId) {
        return query("SELECT ID, data FROM TTSData WHERE userid=? ORDER BY ID DESC", new String[]{userId == null ? "" : userId});
    }

    /**
     * 回到首页再次编辑时放进 "cache" 的内容：这条记录的文本
     */
    public synchronized String buildCacheKey(int id) {
        // Empty string both when the row is missing and when its text is null.
        ArrayList<TTSData> list = query("SELECT ID, data FROM TTSData WHERE ID=?", new String[]{String.valueOf(id)});
        if (list.isEmpty() || list.get(0).text == null) {
            return "";
        }
        return list.get(0).text;
    }

    private ArrayList<TTSData> query(String sql, String[] args) {
        ArrayList<TTSData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                // Gson returns null for a null data column, and such rows are skipped. Malformed
                // JSON throws, ends the loop, and the rows read before it are returned.
                TTSData data = gson.fromJson(cursor.getString(1), TTSData.class);
                if (data != null) {
                    // The row's ID overrides the JSON's, so a row whose follow-up update in save
                    // failed still reports its real ID.
                    data.ID = cursor.getInt(0);
                    list.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }
}
