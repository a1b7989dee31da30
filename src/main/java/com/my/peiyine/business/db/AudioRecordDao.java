/*
 * Reads and writes audio item rows in tables of the shared main database, with the table name
 * supplied by the caller on every call. Each method gets the database from the helper, runs one
 * statement or query, and closes the database before returning. Queries map each row's ID, singer,
 * name, path, pathUrl, duration and size columns into AudioItem objects. Exceptions are swallowed,
 * so a failed query returns an empty or partly filled list, or false, and a failed write gives the
 * caller no sign.
 */
package com.my.peiyine.business.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.my.peiyine.MyApplication;
import com.my.peiyine.media.scan.AudioItem;

import java.util.ArrayList;
import java.util.List;

public class AudioRecordDao {
    private static AudioRecordDao instance;
    MainDatabaseHelper dbHelper;

    public AudioRecordDao(Context context) {
        this.dbHelper = MainDatabaseHelper.getInstance(context);
    }

    /**
     * Ignores the context argument and always builds the one instance from the application object.
     */
    public static synchronized AudioRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new AudioRecordDao(MyApplication.getInstance());
        }
        return instance;
    }
    /**
     * Deletes every row but keeps the table; the name is concatenated into the SQL, so it must be
     * an existing table, and errors are dropped silently.
     */
    public void clearTable(String tableName) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.execSQL("delete from "+tableName);
        }catch(Exception e){
        } finally {
            db.close();
        }
    }

    /**
     * Matches rows whose name contains the text anywhere: "love" becomes the pattern %love% and
     * matches "my love song". A % or _ inside the input also acts as a wildcard.
     */
    public List<AudioItem> queryByName(String tableName, String name){
        List<AudioItem> reList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " +tableName+" where name like ?", new String[]{"%"+name+"%"});
            while (cursor != null && cursor.moveToNext()) {
                AudioItem item = new AudioItem();
                item.id = cursor.getInt(cursor.getColumnIndex("ID"));
                item.singer = cursor.getString(cursor.getColumnIndex("singer"));
                item.name = cursor.getString(cursor.getColumnIndex("name"));
                item.path = cursor.getString(cursor.getColumnIndex("path"));
                item.pathUrl = cursor.getString(cursor.getColumnIndex("pathUrl"));
                item.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                item.size = cursor.getLong(cursor.getColumnIndex("size"));
                reList.add(item);
            }
        } catch (Exception e) {
        }
        // Cleanup runs after the catch and has its own catch, so a close failure cannot replace
        // the list already built.
        try {
            if (cursor != null) cursor.close();
            db.close();
        } catch(Exception e) {
        }
        return reList;
    }

    /**
     * Rows come back largest ID first, then map in that order.
     */
    public List<AudioItem> queryAll(String tableName) {
        List<AudioItem> reList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " +tableName + " order by ID DESC", null);
            while (cursor != null && cursor.moveToNext()) {
                AudioItem item = new AudioItem();
                item.id = cursor.getInt(cursor.getColumnIndex("ID"));
                item.singer = cursor.getString(cursor.getColumnIndex("singer"));
                item.name = cursor.getString(cursor.getColumnIndex("name"));
                item.path = cursor.getString(cursor.getColumnIndex("path"));
                item.pathUrl = cursor.getString(cursor.getColumnIndex("pathUrl"));
                item.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                item.size = cursor.getLong(cursor.getColumnIndex("size"));
                reList.add(item);
            }
        } catch (Exception e) {
        }
        try {
            if (cursor != null) cursor.close();
            db.close();
        } catch(Exception e){
        }
        return reList;
    }

    /**
     * Exact match on name; true as soon as a first row exists, so duplicate names still give true.
     */
    public boolean existsByName(String name, String tableName){
        boolean reValue = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " +tableName+" where name=?", new String[]{name});
            if(cursor != null && cursor.moveToFirst()) reValue = true;
        } catch (Exception e) {
        }
        try {
            if (cursor != null) cursor.close();
            db.close();
        } catch(Exception e){

        }
        return reValue;
    }

    /**
     * Only the item's id is used; an id with no matching row deletes nothing.
     */
    public void deleteItem(AudioItem item, String tableName) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete(tableName,"ID="+item.id,null);
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * ID is not put, so the database assigns it, and item.id is not updated with the new row id.
     */
    public void insert(AudioItem item, String tableName) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("singer",item.singer);
            values.put("path",item.path);
            values.put("pathUrl", item.pathUrl);
            values.put("name", item.name);
            values.put("duration", item.duration);
            values.put("size", item.size);
            db.insert(tableName, null, values);
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }
}
