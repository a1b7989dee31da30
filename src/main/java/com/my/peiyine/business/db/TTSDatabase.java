/*
 * A single SQLiteOpenHelper for tts.db that creates three tables on first open and also reads and
 * writes the coin balance itself. The DAOs share the one instance through getInstance. The Coins
 * table holds at most one row, with ID 1, which setCoins replaces and getCoins reads.
 */
package com.my.peiyine.business.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.my.peiyine.cloud.file.StoragePaths;

import java.io.File;

/**
 * 本地数据库 tts.db（在语音数据目录里）：生成的声音（TTSData 表，见 TtsDataDao）、
 * AI 写作（AIWorks 表，见 WorkDao）和金币余额（Coins 表，只有一行）。
 */
public class TTSDatabase extends SQLiteOpenHelper {
    private static TTSDatabase instance;

    public TTSDatabase(Context context) {
        // The absolute path places the file in the voice data directory rather than the app's
        // default database folder; that folder must exist first, as getInstance ensures.
        super(context, StoragePaths.voiceDataDirPath() + "tts.db", null, 1);
    }

    public static synchronized TTSDatabase getInstance(Context context) {
        if (instance == null) {
            // SQLite creates the file but not the folder it sits in
            new File(StoragePaths.voiceDataDirPath()).mkdirs();
            instance = new TTSDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS TTSData (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userid TEXT," +
                "uploadid TEXT," +
                "type INTEGER," +
                "title TEXT," +
                "time TEXT," +
                "data TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS AIWorks (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "question TEXT," +
                "answer TEXT," +
                "type TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS Coins (" +
                "ID INTEGER PRIMARY KEY," +
                "coins INTEGER" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 本地金币余额，没有记录时为 0
     */
    public synchronized int getCoins() {
        int coins = 0;
        Cursor cursor = null;
        try {
            // A missing row or any read error gives 0.
            cursor = getReadableDatabase().rawQuery("SELECT coins FROM Coins WHERE ID=?", new String[]{"1"});
            if (cursor.moveToFirst()) {
                coins = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return coins;
    }

    public synchronized void setCoins(int coins) {
        try {
            ContentValues values = new ContentValues();
            values.put("ID", 1);
            values.put("coins", coins);
            // CONFLICT_REPLACE turns the insert into an upsert on ID 1. The first call adds the
            // row and later calls replace it, so a second row never appears.
            getWritableDatabase().insertWithOnConflict("Coins", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
