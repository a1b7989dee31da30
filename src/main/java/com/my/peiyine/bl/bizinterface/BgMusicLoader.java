/*
 * Loads the background music list either from the server or from a local file holding the reply's
 * "music" array; Gson parses both into BgMusicItems. load reads the file first unless refresh is
 * set. request asks the server, rewrites the file only when the list parses to at least one item,
 * and then reports to the callback. prefetch runs the same request without a callback when the
 * file is missing or stale.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.peiyine.bl.bizinterface.model.BgMusicItems;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The online background music by category, from request "1028" (list under "music"). The list is
 * kept in a file: load(false, …) answers from it when present, load(true, …) always asks the
 * server; prefetch refreshes the file when it is older than a day.
 */
public class BgMusicLoader extends BaseApi {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long MAX_AGE = 24 * 3600 * 1000L;

    /**
     * onFailure carries no reason: a transport failure, a bad status and an empty list all end the
     * same way.
     */
    public interface BgMusicCallback {
        void onSuccess(ArrayList<BgMusicItems> list);

        void onFailure();
    }

    private static String cachePath() {
        // ends in "data": UserSession takes any other file of this folder for its lost session file
        return StoragePaths.filesConfDirPath() + "bgmusic.data";
    }

    public void load(boolean refresh, final BgMusicCallback callback, Context context) {
        if (!refresh) {
            // A missing, empty or unparsable file gives null here, and the call falls through to
            // the server. A cache hit is answered synchronously on the caller's thread, while
            // server answers arrive through ApiClient's post to the main thread.
            ArrayList<BgMusicItems> cached = parse(FileUtil.fileExists(cachePath()) ? FileUtil.readText(cachePath()) : null);
            if (cached != null && !cached.isEmpty()) {
                callback.onSuccess(cached);
                return;
            }
        }
        request(context, callback);
    }

    public void prefetch(Context context) {
        File file = new File(cachePath());
        // A file written 25 hours ago is 90,000,000 ms old, which is above MAX_AGE, so it is
        // fetched again; a fresh file is left alone.
        if (!file.exists() || System.currentTimeMillis() - file.lastModified() > MAX_AGE) {
            request(context, null);
        }
    }

    private void request(Context context, final BgMusicCallback callback) {
        this.context = context;
        try {
            ApiClient.request(context, "1028", "", new StatusCallback() {
                @Override
                public void onSuccess(String response) {
                    ArrayList<BgMusicItems> list = null;
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // ApiClient's plain overload delivers every reply here, so this class has
                        // to check the status itself.
                        if (jobj.getString("status").equals("0")) {
                            // The array is serialized again so the file holds exactly the text
                            // that parse reads back on the next load.
                            String music = jobj.getJSONArray("music").toString();
                            list = parse(music);
                            if (list != null && !list.isEmpty()) {
                                // An empty or unparsable list leaves the previous file untouched.
                                FileUtil.write(cachePath(), music, false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // prefetch passes a null callback, so the file is refreshed and nothing is
                    // reported.
                    if (callback == null) {
                        return;
                    }
                    if (list != null && !list.isEmpty()) {
                        callback.onSuccess(list);
                    } else {
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailed(String descInfo) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while the request is being built or sent also end in onFailure.
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Returns null rather than an empty list for null, empty or malformed text, so callers test
     * for both.
     */
    private static ArrayList<BgMusicItems> parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<ArrayList<BgMusicItems>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
