/*
 * Queries the MediaStore for MP3 files and maps each row into an Mp3Info. It also exposes a
 * duration formatter that delegates to TimeFormatter, with Formatter.formatDuration as a nested
 * alias for the same call.
 */
package com.my.peiyine.media.scan;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.my.peiyine.bl.bizinterface.model.Mp3Info;

import java.util.ArrayList;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.TimeFormatter;

/**
 * 扫描手机里的 MP3（媒体库），以及时长的显示格式
 */
public class MusicScanner {

    /** Every MP3 of the media store, newest first; an unreadable store gives an empty list. */
    public static List<Mp3Info> queryAllMp3Infos(Context context) {
        List<Mp3Info> list = new ArrayList<>();
        // This column order fixes the cursor indexes read below: 0 title, 1 display name, 2 file
        // path, 3 artist, 4 date added, 5 duration.
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DURATION};
        // Filtered on MIME type "audio/mpeg". Try-with-resources closes the cursor even when a row
        // read throws.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.MIME_TYPE + "=?", new String[]{"audio/mpeg"},
                MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            // A null cursor ends the loop at once and leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                Mp3Info info = new Mp3Info();
                info.setTitle(cursor.getString(0));
                info.setFileName(cursor.getString(1));
                info.setUrl(cursor.getString(2));
                info.setArtist(cursor.getString(3));
                // DATE_ADDED is stored in seconds and is kept here as its string form.
                info.setCreateTime(cursor.getString(4));
                info.setDuration(cursor.getLong(5));
                list.add(info);
            }
        } catch (RuntimeException e) {
            // Rows read before the failure stay in the returned list.
            e.printStackTrace();
        }
        return list;
    }

    /** Milliseconds as mm:ss (HH:mm:ss past an hour). */
    public static String formatDuration(int ms) {
        return TimeFormatter.format(ms);
    }

    public static class Formatter {
        public static String formatDuration(int ms) {
            return MusicScanner.formatDuration(ms);
        }
    }
}
