/*
 * Singleton caching sample and category data as JSON strings. The constructor loads every cache
 * file once, getters parse the cached string on each call, and each fetch replaces the string and
 * rewrites its file together, so memory and disk hold the same text. Text samples and the text and
 * record categories are fetched on demand when nothing is cached, while video data is only read
 * from the cache and refreshed through onRefresh. Filtering by type works on the JSON before
 * parsing, so the model classes always see the same items-wrapped shape.
 */
package com.my.peiyine.bl.tts;

import android.content.Context;

import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.RecordSamplesTypeRepository;
import com.my.peiyine.bl.bizinterface.TextSampleApi;
import com.my.peiyine.bl.bizinterface.TextSamplesRepository;
import com.my.peiyine.bl.bizinterface.model.RecordSamplesType;
import com.my.peiyine.bl.bizinterface.model.TextSamples;
import com.my.peiyine.bl.bizinterface.model.TextSamplesType;
import com.my.peiyine.bl.bizinterface.model.VideoSamples;
import com.my.peiyine.bl.bizinterface.model.VideoSamplesType;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.cloud.file.StoragePaths;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 范文与样例目录：文字范文（请求 1025）与分类（1026）、录音范文分类（1027），以及视频样例与分类
 * （1029，本项目给的请求码）。取到的数据缓存在文件里。
 */
public class SamplesManager {

    /**
     * Generic success-or-failure callback used by the video getters.
     */
    public interface SamplesListener<T> {
        void onSuccess(T result);

        void onFail();
    }

    public interface TextSamplesListener {
        void onSuccess(TextSamples samples);

        void onFail();
    }

    public interface TextSamplesTypeListener {
        void onFail();

        void onSuccess(TextSamplesType samplesType);
    }

    public interface RecordSamplesTypeListener {
        void onFail();

        void onSuccess(RecordSamplesType samplesType);
    }

    private static SamplesManager instance;

    /** 各类数据的 JSON（与缓存文件的内容相同），没有时为 null */
    private String textSamples;
    private String textSamplesType;
    private String videoSamples;
    private String videoSamplesType;
    private String recordSamplesType;

    /**
     * Reading all five files here means the first instance() call does file I/O on the calling
     * thread.
     */
    private SamplesManager() {
        textSamples = read(StoragePaths.textSamplesFilePath());
        textSamplesType = read(StoragePaths.textSamplesTypeFilePath());
        videoSamples = read(StoragePaths.videoSamplesFilePath());
        videoSamplesType = read(StoragePaths.videoSamplesTypeFilePath());
        recordSamplesType = read(StoragePaths.recordSamplesTypeFilePath());
    }

    public static synchronized SamplesManager instance() {
        if (instance == null) {
            instance = new SamplesManager();
        }
        return instance;
    }

    /** "text"：从服务端刷新文字范文与分类；"video"：从服务端刷新视频样例与分类 */
    public void onRefresh(String what) {
        // Both text requests start without callbacks, and each cache updates when its answer
        // arrives; any other value does nothing.
        if ("text".equals(what)) {
            fetchTextSamples(null);
            fetchTextSamplesType(null);
        } else if ("video".equals(what)) {
            fetchVideoSamples();
        }
    }

    /** 文字范文已取到 */
    public boolean getTextSamples() {
        // Reports only whether the text JSON is cached, not whether it parses.
        return textSamples != null;
    }

    /** 某个分类的文字范文 */
    public void getTextSamplesByType(final TextSamplesListener listener, final String type) {
        // A cached string is used without a network call, however old it is.
        if (textSamples != null) {
            deliverTextSamples(listener, type);
            return;
        }
        // The same callback runs on fetch success and on failure. After a failure textSamples is
        // still null, so deliverTextSamples reports onFail. With no application context,
        // fetchTextSamples returns without running this callback, so the listener gets no call.
        fetchTextSamples(new Runnable() {
            @Override
            public void run() {
                deliverTextSamples(listener, type);
            }
        });
    }

    public void getTextSamplesType(final TextSamplesTypeListener listener) {
        if (textSamplesType != null) {
            TextSamplesType types = JsonUtils.fromJson(textSamplesType, TextSamplesType.class);
            // A cache that fails to parse falls through to a fetch instead of failing.
            if (types != null) {
                listener.onSuccess(types);
                return;
            }
        }
        fetchTextSamplesType(listener);
    }

    public void getRecordSamplesType(final RecordSamplesTypeListener listener) {
        if (recordSamplesType != null) {
            RecordSamplesType types = JsonUtils.fromJson(recordSamplesType, RecordSamplesType.class);
            if (types != null) {
                listener.onSuccess(types);
                return;
            }
        }
        Context context = MyApplication.getInstance();
        // Here, unlike fetchTextSamples, a missing context is reported to the listener as a
        // failure.
        if (context == null) {
            listener.onFail();
            return;
        }
        new RecordSamplesTypeRepository(context).fetchRecordSamplesType(new RecordSamplesTypeRepository.Callback() {
            @Override
            public void onSuccess(RecordSamplesType response) {
                // Stored as re-serialized JSON, so the cache holds the model's shape rather than
                // the raw reply.
                recordSamplesType = JsonUtils.toJson(response);
                FileUtil.write(StoragePaths.recordSamplesTypeFilePath(), recordSamplesType, false);
                listener.onSuccess(response);
            }

            @Override
            public void onFailed(String errorMsg) {
                listener.onFail();
            }
        });
    }

    /** 视频样例已有 */
    public boolean getVideoSamples() {
        return videoSamples != null;
    }

    public void getVideoSamplesType(SamplesListener<VideoSamplesType> listener) {
        // No network call: unless an earlier onRefresh("video") or the cache file supplied
        // categories, this always fails.
        VideoSamplesType types = videoSamplesType == null ? null : JsonUtils.fromJson(videoSamplesType, VideoSamplesType.class);
        if (types == null) {
            listener.onFail();
        } else {
            listener.onSuccess(types);
        }
    }

    public void getVideoSamplesByType(SamplesListener<VideoSamples> listener, String type) {
        // Filters first and then parses; a filter error and an empty cache both end in onFail.
        String json = filterByType(videoSamples, type);
        VideoSamples samples = json == null ? null : JsonUtils.fromJson(json, VideoSamples.class);
        if (samples == null) {
            listener.onFail();
        } else {
            listener.onSuccess(samples);
        }
    }

    // ---- 取数据 ----

    private void fetchTextSamples(final Runnable then) {
        Context context = MyApplication.getInstance();
        if (context == null) {
            return;
        }
        new TextSampleApi(context).loadTextSamples(new TextSampleApi.TextSampleCallback() {
            @Override
            public void onSuccess(TextSamples texts) {
                textSamples = JsonUtils.toJson(texts);
                FileUtil.write(StoragePaths.textSamplesFilePath(), textSamples, false);
                if (then != null) {
                    then.run();
                }
            }

            @Override
            public void onFailed(String msg) {
                // then also runs on failure, so the caller waiting on it hears back either way.
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    private void fetchTextSamplesType(final TextSamplesTypeListener listener) {
        Context context = MyApplication.getInstance();
        if (context == null) {
            // A null listener is allowed, because onRefresh passes one.
            if (listener != null) {
                listener.onFail();
            }
            return;
        }
        new TextSamplesRepository(context).fetchTextSamples(new TextSamplesRepository.Callback() {
            @Override
            public void onSuccess(TextSamplesType response) {
                textSamplesType = JsonUtils.toJson(response);
                FileUtil.write(StoragePaths.textSamplesTypeFilePath(), textSamplesType, false);
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
    }

    /** 1029：视频样例（items）与分类（types），各写一个缓存文件 */
    private void fetchVideoSamples() {
        Context context = MyApplication.getInstance();
        if (context == null) {
            return;
        }
        ApiClient.request(context, "1029", "", new StatusCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    // Any other status leaves both caches and files as they were. A missing items
                    // or types array makes getJSONArray throw, and that is only logged.
                    if ("0".equals(root.getString("status"))) {
                        // Both arrays are wrapped under the key "items", so filterByType and the
                        // model classes read either string the same way.
                        videoSamples = new JSONObject().put("items", root.getJSONArray("items")).toString();
                        videoSamplesType = new JSONObject().put("items", root.getJSONArray("types")).toString();
                        FileUtil.write(StoragePaths.videoSamplesFilePath(), videoSamples, false);
                        FileUtil.write(StoragePaths.videoSamplesTypeFilePath(), videoSamplesType, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    private void deliverTextSamples(TextSamplesListener listener, String type) {
        String json = filterByType(textSamples, type);
        TextSamples samples = json == null ? null : JsonUtils.fromJson(json, TextSamples.class);
        if (samples == null) {
            listener.onFail();
        } else {
            listener.onSuccess(samples);
        }
    }

    /** items 里 typeId 等于 type 的条目；type 为空时是全部，条目没有 typeId 时保留 */
    private static String filterByType(String json, String type) {
        if (json == null) {
            return null;
        }
        if (type == null || type.isEmpty()) {
            return json;
        }
        try {
            // Example: items of [{typeId "2"}, {typeId "3"}, {no typeId}] with type "2" keep the
            // first and third entries; other top-level keys are left as they were.
            JSONObject root = new JSONObject(json);
            JSONArray items = root.optJSONArray("items");
            JSONArray kept = new JSONArray();
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // optString turns a numeric typeId into text, so a value of 2 matches type
                    // "2".
                    if (!item.has("typeId") || type.equals(item.optString("typeId"))) {
                        kept.put(item);
                    }
                }
            }
            root.put("items", kept);
            return root.toString();
        } catch (Exception e) {
            // Malformed JSON, or an item that is not an object, gives null, which callers report
            // as onFail.
            return null;
        }
    }

    private static String read(String path) {
        // A null path, a missing file and an empty file all count as no cache.
        if (path == null || !FileUtil.exists(path)) {
            return null;
        }
        String text = FileUtil.readText(path);
        return text == null || text.isEmpty() ? null : text;
    }
}
