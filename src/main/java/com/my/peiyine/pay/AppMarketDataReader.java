/*
 * Looks up key through a fixed content provider using the application's ContentResolver and
 * returns column 4 of the first row. An entry whose column 3 timestamp is over 30 days old gives
 * an empty string. A missing cursor, too few columns or any query error gives null.
 */
package com.my.peiyine.pay;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.my.peiyine.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMarketDataReader {

    public static String readValue(String key) {
        Uri uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
        ContentResolver contentResolver = MyApplication.getInstance().getContentResolver();
        String value = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, new String[]{key}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Columns 3 and 4 are both read, so at least five columns are needed; with fewer,
                // value stays null.
                if (cursor.getColumnCount() > 4) {
                    // Compared with the current time in seconds, where the 30-day limit is
                    // 2,592,000 seconds.
                    Long bgTime = Long.parseLong(cursor.getString(3));
                    // entries older than 30 days are ignored
                    if ((System.currentTimeMillis() / 1000L) - bgTime > 30 * 24 * 60 * 60) {
                        return "";
                    }
                    value = cursor.getString(4);
                }
            }
        } catch (Exception e) {
            // query failures fall through and return what was read so far
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        if (!TextUtils.isEmpty(value)) {
            try {
                // Only checks that the value parses as JSON; on failure the trace is printed and
                // the raw value is still returned.
                new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
