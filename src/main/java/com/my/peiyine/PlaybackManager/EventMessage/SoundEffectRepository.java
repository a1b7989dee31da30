/*
 * Loads the bundled sound effect list, filters it by type and turns it into beans. Each load reads
 * and parses the whole asset again on the calling thread and reports through the callback before
 * returning.
 */
package com.my.peiyine.PlaybackManager.EventMessage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.model.SoundEffectBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sound effects the app ships (assets/sound_effects.json: id, type, soundname, urlPath,
 * duration). urlPath is relative to the server, so the audio itself is downloaded from there.
 * Type "0" (or none) lists every effect.
 */
public class SoundEffectRepository {
    private static final String ASSET = "sound_effects.json";
    private static SoundEffectRepository instance;

    public interface SoundEffectCallback {
        void onSuccess(List<SoundEffectBean> result);

        void onLoadFail();
    }

    /**
     * synchronized so that concurrent first calls share one instance.
     */
    public static synchronized SoundEffectRepository getInstance() {
        if (instance == null) {
            instance = new SoundEffectRepository();
        }
        return instance;
    }

    public void load(String type, SoundEffectCallback callback) {
        List<SoundEffectBean> list;
        try {
            JSONArray all = new JSONArray(readAsset());
            JSONArray chosen = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                // A null, empty or "0" type keeps every item; otherwise the type must equal the
                // item's type text, which is "" when the item has none.
                if (type == null || type.isEmpty() || "0".equals(type) || type.equals(item.optString("type"))) {
                    String url = item.optString("urlPath");
                    // Paths already starting with "http", including "https", are kept, and the
                    // rest get ApiClient.serverUrl() prepended.
                    if (!url.startsWith("http")) {
                        item.put("urlPath", ApiClient.serverUrl() + url);
                    }
                    chosen.put(item);
                }
            }
            // Gson maps the filtered JSON onto SoundEffectBean, and the anonymous TypeToken keeps
            // the list's element type.
            list = new Gson().fromJson(chosen.toString(), new TypeToken<List<SoundEffectBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from a missing asset to bad JSON, ends in onLoadFail with no list.
            callback.onLoadFail();
            return;
        }
        // onSuccess sits outside the try, so an exception it throws reaches the caller instead of
        // becoming onLoadFail.
        callback.onSuccess(list);
    }

    private static String readAsset() throws Exception {
        InputStream in = MyApplication.getInstance().getAssets().open(ASSET);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }
}
