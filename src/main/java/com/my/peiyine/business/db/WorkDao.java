/*
 * Keeps saved AI writing results in the AIWorks table of the shared tts.db. type is written as
 * text and parsed back to int on read, so queryByType takes the type as a string. All errors are
 * printed and swallowed.
 */
package com.my.peiyine.business.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.model.WriteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存的 AI 写作（TTSDatabase 的 AIWorks 表）
 */
public class WorkDao {
    private static WorkDao instance;
    private final TTSDatabase database;

    private WorkDao() {
        // The shared TTSDatabase singleton is reached through the application context, so this DAO
        // and TtsDataDao use one helper.
        database = TTSDatabase.getInstance(MyApplication.getInstance());
    }

    public static synchronized WorkDao getInstance() {
        if (instance == null) {
            instance = new WorkDao();
        }
        return instance;
    }

    /**
     * 保存后 info.id 为新的行号
     */
    public synchronized void insert(WriteInfo info) {
        try {
            ContentValues values = new ContentValues();
            values.put("question", info.question);
            values.put("answer", info.answer);
            // Stored as text so that queryByType's string argument compares equal; for example,
            // type 2 is stored and queried as "2".
            values.put("type", String.valueOf(info.type));
            long id = database.getWritableDatabase().insert("AIWorks", null, values);
            if (id > 0) info.id = (int) id;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type "1" = 创作，"2" = 伪原创；新的在前
     */
    public synchronized List<WriteInfo> queryByType(String type) {
        List<WriteInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null type makes rawQuery throw; the error is caught and an empty list is returned.
            cursor = database.getReadableDatabase().rawQuery("SELECT ID, question, answer, type FROM AIWorks WHERE type=? ORDER BY ID DESC", new String[]{type});
            while (cursor.moveToNext()) {
                WriteInfo info = new WriteInfo();
                info.id = cursor.getInt(0);
                info.question = cursor.getString(1);
                info.answer = cursor.getString(2);
                try {
                    // A stored type that does not parse leaves info.type at its default, and the
                    // row is still returned.
                    info.type = Integer.parseInt(cursor.getString(3));
                } catch (NumberFormatException ignored) {
                }
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    public synchronized void delete(WriteInfo info) {
        try {
            // Rows are matched by row id only; the other fields of info are ignored.
            database.getWritableDatabase().delete("AIWorks", "ID=?", new String[]{String.valueOf(info.id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
