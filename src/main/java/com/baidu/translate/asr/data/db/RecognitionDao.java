/*
 * Defines the recognition_result table and writes one row per recognition record into it. Each
 * record is first flattened into a row by RecordConverter, and its fields are then copied column
 * by column into an insert.
 */
package com.baidu.translate.asr.data.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.translate.asr.data.RecognitionRecord;
import com.baidu.translate.asr.data.RecordConverter;
import com.baidu.translate.asr.data.RecordRows;

public class RecognitionDao {
    private SQLiteDatabase database;

    RecognitionDao(SQLiteDatabase database) {
        this.database = database;
    }

    static void createTable(SQLiteDatabase database) {
        // _id is a TEXT primary key, so each record needs a distinct id. IF NOT EXISTS makes a
        // repeated call harmless.
        database.execSQL("CREATE TABLE IF NOT EXISTS \"recognition_result\" "
                + "(\"_id\" TEXT PRIMARY KEY NOT NULL ," +
                "\"error_code\" INTEGER,"
                + "\"error_msg\" TEXT,"
                + "\"lang_from\" TEXT,"
                + "\"lang_to\" TEXT,"
                + "\"asr_result\" TEXT,"
                + "\"trans_result\" TEXT"
                + ");");
    }

    public void saveRecord(RecognitionRecord record) {
        // A missing database or a null record is ignored silently instead of throwing.
        if (database == null || record == null) {
            return;
        }
        RecordRows.Row row = RecordConverter.convert(record);
        ContentValues values = new ContentValues();
        values.put("_id", row.id);
        values.put("error_code", row.errorCode);
        values.put("error_msg", row.errorMsg);
        values.put("lang_from", row.langFrom);
        values.put("lang_to", row.langTo);
        values.put("asr_result", row.asrResult);
        values.put("trans_result", row.transResult);
        // SQLiteDatabase.insert reports a failure such as a duplicate _id by returning -1 rather
        // than throwing, and that return value is discarded here.
        database.insert("recognition_result", null, values);
    }
}
