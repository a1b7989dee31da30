/*
 * Singleton holding the live-voice catalogue: anchors, samples and categories, each kept as one
 * parsed object. loadData fills them from the cache files and then starts two server requests,
 * whose callbacks overwrite the anchors and categories and rewrite their files. Samples are never
 * fetched here and change only through setSampleDetails or the file. Nothing is loaded until
 * loadData is called, so the getters return null before then.
 */
package com.my.peiyine.bl.tts;

import android.content.Context;

import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.AnchorDetailsFetcher;
import com.my.peiyine.bl.bizinterface.RawRequestApi;
import com.my.peiyine.bl.bizinterface.model.AnchorDetails;
import com.my.peiyine.bl.bizinterface.model.AnchorTypes;
import com.my.peiyine.bl.bizinterface.model.RealSampleInfo;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.cloud.file.StoragePaths;

import java.util.ArrayList;
import java.util.List;

/**
 * 真人配音目录：真人主播（请求 1101）、主播分类（请求 1083）和样音列表，各自缓存在文件里。
 */
public class RealAnchorManager {

    private static RealAnchorManager instance;

    private AnchorDetails anchors;
    private AnchorDetails sample;
    private AnchorTypes anchorTypes;

    /**
     * Creating the instance reads no files; everything waits for loadData.
     */
    private RealAnchorManager() {
    }

    public static synchronized RealAnchorManager instance() {
        if (instance == null) {
            instance = new RealAnchorManager();
        }
        return instance;
    }

    /** 先读缓存文件，再从服务端刷新主播与分类 */
    public void loadData() {
        // The current values are passed in, so a missing or unreadable file leaves data already in
        // memory unchanged on repeated calls.
        anchors = read(StoragePaths.realAnchorsPath(), AnchorDetails.class, anchors);
        sample = read(StoragePaths.realAnchorSamplesFilePath(), AnchorDetails.class, sample);
        anchorTypes = read(StoragePaths.realTypeFilePath(), AnchorTypes.class, anchorTypes);

        Context context = MyApplication.getInstance();
        if (context == null) {
            return;
        }
        // The two requests run independently. Only their success callbacks change state, so a
        // failure keeps whatever the files gave.
        new AnchorDetailsFetcher(context).fetch(new AnchorDetailsFetcher.AnchorDetailsCallback() {
            @Override
            public void onSuccess(AnchorDetails details) {
                anchors = details;
                FileUtil.write(StoragePaths.realAnchorsPath(), JsonUtils.toJson(details), false);
            }

            @Override
            public void onFailed(String failed) {
            }
        });
        new RawRequestApi(context).fetchRaw(new StatusCallback() {
            @Override
            public void onSuccess(String json) {
                // The raw reply is written to the file only when it parses, rather than a
                // re-serialized copy; a reply that does not parse leaves both memory and file
                // untouched.
                AnchorTypes types = JsonUtils.fromJson(json, AnchorTypes.class);
                if (types != null) {
                    anchorTypes = types;
                    FileUtil.write(StoragePaths.realTypeFilePath(), json, false);
                }
            }

            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onFailed(String code, String message) {
            }
        });
    }

    public AnchorDetails getAnchors() {
        return anchors;
    }

    public AnchorTypes getAnchorTypes() {
        return anchorTypes;
    }

    public AnchorDetails.AnchorsBean getAnchorById(String id) {
        // A missing catalogue, a missing list and a null id all give null instead of throwing.
        if (anchors == null || anchors.getAnchors() == null || id == null) {
            return null;
        }
        for (AnchorDetails.AnchorsBean bean : anchors.getAnchors()) {
            if (bean.getAnchor() != null && id.equals(bean.getAnchor().getId())) {
                return bean;
            }
        }
        return null;
    }

    /** 主播在列表里的位置；找不到时是第一个 */
    public int getPositionById(String id) {
        // Before loadData, or with a null id, the result is also 0, the same as for an id that is
        // not found.
        if (anchors == null || anchors.getAnchors() == null || id == null) {
            return 0;
        }
        List<AnchorDetails.AnchorsBean> list = anchors.getAnchors();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAnchor() != null && id.equals(list.get(i).getAnchor().getId())) {
                return i;
            }
        }
        return 0;
    }

    public void setSampleDetails(AnchorDetails details) {
        // Only memory is updated. The samples file is not rewritten, so a later loadData replaces
        // this value with the file's contents if that file exists.
        this.sample = details;
    }

    public AnchorDetails getSample() {
        return sample;
    }

    /** 某个分类的样音；分类为空或 "0" 时是全部 */
    public List<RealSampleInfo> getSamplesByType(String type) {
        List<RealSampleInfo> result = new ArrayList<>();
        if (sample == null || sample.getSamples() == null) {
            return result;
        }
        for (RealSampleInfo info : sample.getSamples()) {
            // A type other than empty or "0" must equal info.type exactly.
            if (type == null || type.isEmpty() || "0".equals(type) || type.equals(info.type)) {
                result.add(info);
            }
        }
        return result;
    }

    private static <T> T read(String path, Class<T> type, T current) {
        // A missing file, a null parse result and any exception all return current.
        if (!FileUtil.exists(path)) {
            return current;
        }
        try {
            T value = JsonUtils.fromJson(FileUtil.readText(path), type);
            return value == null ? current : value;
        } catch (Exception e) {
            return current;
        }
    }
}
