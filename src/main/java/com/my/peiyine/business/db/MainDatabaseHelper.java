/*
 * Opens music.db by absolute path inside the voice data directory and creates its ChoiceMusic
 * table on first open. The schema is version 1 and onUpgrade is empty, so raising the version
 * number would keep the existing table unchanged.
 */
package com.my.peiyine.business.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.my.peiyine.cloud.file.StoragePaths;

import java.io.File;

/**
 * 本地音乐数据库 music.db（在语音数据目录里），表 ChoiceMusic：选作背景音乐的本地文件。
 * AudioRecordDao 按表名读写。
 */
public class MainDatabaseHelper extends SQLiteOpenHelper {
    private static MainDatabaseHelper instance;

    public MainDatabaseHelper(Context context) {
        // The folder must already exist when the database is first opened; getInstance creates it
        // before calling this.
        super(context, StoragePaths.voiceDataDirPath() + "music.db", null, 1);
    }

    public static synchronized MainDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // SQLite creates the file but not the folder it sits in
            new File(StoragePaths.voiceDataDirPath()).mkdirs();
            instance = new MainDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this statement run against a file that already holds the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS ChoiceMusic (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "singer TEXT," +
                "name TEXT," +
                "path TEXT," +
                "pathUrl TEXT," +
                "duration INTEGER," +
                "size INTEGER" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
