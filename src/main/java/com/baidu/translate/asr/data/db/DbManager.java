/*
 * Lazily opens one writable SQLite database for the whole process and hands out a single shared
 * RecognitionDao built over it. On first creation of the database file, the nested open helper
 * builds the table through RecognitionDao.createTable, so the DAO's schema and the database
 * lifecycle stay in step.
 */
package com.baidu.translate.asr.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbManager {
    /**
     * Static caches: once set, every caller gets the same database handle and DAO until the
     * process ends.
     */
    private static SQLiteDatabase database;
    private static RecognitionDao dao;

    private static SQLiteDatabase openDatabase(Context context) {
        if (database == null) {
            // getWritableDatabase creates the file when it does not exist yet, which runs onCreate
            // before the handle is returned.
            database = new DbOpenHelper(context).getWritableDatabase();
        }
        return database;
    }

    public static RecognitionDao getDao(Context context) {
        if (dao != null) {
            return dao;
        }
        if (database == null) {
            database = openDatabase(context);
        }
        // The DAO is only built over a non-null handle; otherwise getDao returns null and callers
        // must check for that.
        if (database != null) {
            dao = new RecognitionDao(database);
        }
        return dao;
    }

    private static class DbOpenHelper extends SQLiteOpenHelper {

        DbOpenHelper(Context context) {
            // Version 1 with a null cursor factory, so onUpgrade runs only if this number is
            // raised.
            super(context, "translate_asr_db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            RecognitionDao.createTable(sqLiteDatabase);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {}

    }
}
