/*
 * Opens and creates the SQLite database that stores anchor collection rows (anchorId, name, type)
 * in the voice data directory. getInstance hands out one shared helper, onCreate builds the single
 * table the first time the database file is created, and onUpgrade makes no schema changes.
 */
package com.my.peiyine.business.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.my.peiyine.cloud.file.StoragePaths;

public class AnchorCollectionDbHelper extends SQLiteOpenHelper {
    private static AnchorCollectionDbHelper instance;

    public AnchorCollectionDbHelper(Context context) {
        // The file name is appended straight to the directory string, so that string must end with
        // a separator for the file to land inside the directory.
        super(context, StoragePaths.voiceDataDirPath() + "anchorCollection.db", null, 1);
    }

    /**
     * Synchronized so concurrent first calls build only one helper; later calls ignore the context
     * they pass.
     */
    public static synchronized AnchorCollectionDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnchorCollectionDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 如果数据库有更新,请自行修改处理Table,谨慎
    }


    private void createTable(SQLiteDatabase db) {
        // 创建AnchorCollection表
        db.execSQL("CREATE TABLE IF NOT EXISTS AnchorCollection (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "anchorId TEXT," +
                "name TEXT," +
                "type TEXT" +
                ")");
    }

}
