/*
 * Opens one SQLite file named real.db in the voice data directory and creates the RealData table
 * on first open; getInstance returns one shared helper.
 */
package com.my.peiyine.business.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.my.peiyine.cloud.file.StoragePaths;

public class RealDataDbHelper extends SQLiteOpenHelper {

    private static RealDataDbHelper mInstance = null;

    public RealDataDbHelper(Context context) {
        // The file name is joined straight onto the directory string, so that path must end with a
        // separator; the schema version is 1.
        super(context, StoragePaths.voiceDataDirPath() + "real.db",null,1);
    }

    public static synchronized  RealDataDbHelper getInstance(Context context){
        if(mInstance == null){
            mInstance = new RealDataDbHelper(context);
        }
        return mInstance;
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS RealData (ID INTEGER PRIMARY KEY AUTOINCREMENT,realId TEXT,title TEXT,mp3worksName TEXT,shareUrl TEXT)");


    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }




}
