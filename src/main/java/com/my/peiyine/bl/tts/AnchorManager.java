/*
 * Singleton that keeps the dubbing anchor list in memory, seeded from the local anchors file when
 * first created and then refreshed from the server. Every update goes through setAnchors, which
 * rebuilds the Anchor list and the default-anchor flag together, and successful fetches are
 * written back to the files so the next start has data without the network. Lookups, search,
 * category filtering, pricing and favourites all read that one list, so they find nothing until
 * the file or the server has supplied anchors. Categories follow the same file-then-server path
 * but are stored separately.
 */
package com.my.peiyine.bl.tts;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.AnchorTypesFetcher;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.model.AnchorCollectionBean;
import com.my.peiyine.bl.bizinterface.model.AnchorDetail;
import com.my.peiyine.bl.bizinterface.model.AnchorTypes;
import com.my.peiyine.business.db.AnchorCollectionDao;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.cloud.file.StoragePaths;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 配音主播目录：主播列表（请求 1101，type "0" 为配音主播）和主播分类（请求 1102），
 * 取到后存进主播文件与分类文件，启动时先读这两个文件。
 */
public class AnchorManager {

    /**
     * Outcome of downAnchor: each request ends in exactly one of these calls, and success passes
     * the same list that was just stored.
     */
    public interface ILoadAnchorListener {
        void onLoadAnchorFail();

        void onLoadAnchorSuccess(List<AnchorDetail> list);
    }

    /** 请求 1101 的主播类别：配音主播（"1" 是真人主播） */
    public static final String TYPE_TTS = "0";
    /** 默认主播"思佳"的 id */
    public static final String SIJIA_ID = "al_sijia";
    /** 每 100 字的金币数：普通主播 / SVIP 主播 */
    private static final int PRICE_PER_100 = 1;
    private static final int SVIP_PRICE_PER_100 = 2;

    private static AnchorManager instance;

    /** 默认主播思佳在主播列表里 */
    public boolean isSiJiaEnable;

    /**
     * setAnchors replaces this list as a whole instead of changing it in place, so a loop already
     * iterating the old list is not disturbed. Every element has a non-null detail and nested
     * anchor.
     */
    private List<Anchor> anchors = new ArrayList<>();
    private AnchorTypes anchorTypes;

    /** 先用主播文件，再从服务端刷新 */
    private AnchorManager() {
        // The file is read first so the list is usable at once; loadAnchors then replaces it when
        // the server answers.
        readLocal();
        loadAnchors();
    }

    /**
     * Synchronized so that two threads cannot each construct a manager and each start a fetch.
     */
    public static synchronized AnchorManager instance() {
        if (instance == null) {
            instance = new AnchorManager();
        }
        return instance;
    }

    public List<Anchor> getAnchors() {
        return anchors;
    }

    /** 分类，还没取到时为 null */
    public AnchorTypes getAnchorTypes() {
        return anchorTypes;
    }

    /** 按主播名找（名字找不到时按 id 找），没有时返回 null */
    public Anchor getAnchorByName(String name) {
        if (name == null) {
            return null;
        }
        // Names are tried before ids, so callers may pass either; SIJIA_ID finds the default
        // anchor unless some anchor has that exact name.
        for (Anchor anchor : anchors) {
            if (name.equals(anchor.getDetail().getAnchor().getName())) {
                return anchor;
            }
        }
        return findById(name);
    }

    /** 主播名；未知的 id 原样返回 */
    public String getAnchorNameById(String id) {
        Anchor anchor = findById(id);
        // An id that matches no anchor is returned unchanged, so the caller still gets a string to
        // show.
        return anchor == null ? id : anchor.getDetail().getAnchor().getName();
    }

    /**
     * 这段文字用这个主播导出的金币价格：每 100 字（不足 100 按 100）普通主播 1 金币、SVIP 主播 2 金币。
     * 返回 {价格, 计价字数}；未知主播返回 null。
     */
    public int[] getAnchorPriceById(String voiceName, int textLength) {
        // voiceName may be a name or an id, because the lookup falls back to ids.
        Anchor anchor = getAnchorByName(voiceName);
        if (anchor == null) {
            return null;
        }
        int unit = "1".equals(anchor.getDetail().getAnchor().getIssvip()) ? SVIP_PRICE_PER_100 : PRICE_PER_100;
        // Rounds up to whole hundreds, with a minimum of one: 250 characters gives (250+99)/100 =
        // 3 and 0 characters gives max(1, 0) = 1. At the SVIP rate, 250 characters cost 3 × 2 = 6
        // coins.
        int hundreds = Math.max(1, (textLength + 99) / 100);
        // The second slot holds the raw text length, not the rounded count of hundreds.
        return new int[]{hundreds * unit, textLength};
    }

    /** 某个分类的主播（新列表，调用方可以删改）；分类为空时是全部主播 */
    public List<Anchor> getShowAnchors(String type) {
        List<Anchor> result = new ArrayList<>();
        for (Anchor anchor : anchors) {
            if (type == null || type.isEmpty() || hasType(anchor, type)) {
                result.add(anchor);
            }
        }
        return result;
    }

    /** 名字包含关键字的主播 */
    public List<Anchor> searchByName(String keyword) {
        List<Anchor> result = new ArrayList<>();
        if (keyword == null) {
            return result;
        }
        for (Anchor anchor : anchors) {
            String name = anchor.getDetail().getAnchor().getName();
            // The substring match is case-sensitive. An empty keyword matches every named anchor,
            // and anchors without a name are skipped.
            if (name != null && name.contains(keyword)) {
                result.add(anchor);
            }
        }
        return result;
    }

    /** 收藏的主播（按收藏顺序） */
    public List<Anchor> getAnchorCollectionsFromDbList() {
        List<Anchor> result = new ArrayList<>();
        // Order follows queryAll. Favourites whose anchor is no longer in the current list are
        // dropped.
        for (AnchorCollectionBean bean : AnchorCollectionDao.getInstance().queryAll()) {
            Anchor anchor = findById(bean.getAnchorId());
            // contains compares by identity, since Anchor defines no equals. That works because
            // findById returns the shared list instance, so duplicate favourite rows for one id
            // are removed.
            if (anchor != null && !result.contains(anchor)) {
                result.add(anchor);
            }
        }
        return result;
    }

    /** 读主播文件和分类文件；文件里没有主播时从服务端取 */
    public void loadLocalAnchor() {
        readLocal();
        // A fetch starts only when the files gave nothing, so this call does not refresh an
        // existing cache.
        if (anchors.isEmpty()) {
            loadAnchors();
        }
    }

    private void readLocal() {
        String json = readFile(StoragePaths.anchorsFilePath());
        if (json != null) {
            try {
                List<AnchorDetail> details = new Gson().fromJson(json, new TypeToken<List<AnchorDetail>>() {
                }.getType());
                setAnchors(details);
            } catch (Exception e) {
                // A corrupt file is only logged. The list keeps its previous contents, and if that
                // list is empty, loadLocalAnchor then fetches.
                e.printStackTrace();
            }
        }
        String types = readFile(StoragePaths.typeFilePath());
        if (types != null) {
            try {
                anchorTypes = JsonUtils.fromJson(types, AnchorTypes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 从服务端取主播与分类，存进文件 */
    public void loadAnchors() {
        // The result is only stored: this listener ignores both outcomes, so a failure leaves the
        // current list as it is.
        downAnchor(new ILoadAnchorListener() {
            @Override
            public void onLoadAnchorFail() {
            }

            @Override
            public void onLoadAnchorSuccess(List<AnchorDetail> list) {
            }
        });
        Context context = MyApplication.getInstance();
        if (context == null) {
            return;
        }
        // Categories are fetched independently of anchors, so either request can succeed on its
        // own.
        new AnchorTypesFetcher(context).fetch(new AnchorTypesFetcher.AnchorTypesCallback() {
            @Override
            public void onSuccess(AnchorTypes types) {
                anchorTypes = types;
                // Only a success overwrites the categories file; a failure keeps the cached copy.
                FileUtil.write(StoragePaths.typeFilePath(), JsonUtils.toJson(types), false);
            }

            @Override
            public void onFailed(String failed) {
            }
        });
    }

    /** 取主播列表（1101），存进主播文件并另存一份到外部目录（rootAnchorsFilePath） */
    public void downAnchor(final ILoadAnchorListener listener) {
        Context context = MyApplication.getInstance();
        if (context == null) {
            // Without an application context, no request is made and the caller still receives a
            // failure.
            listener.onLoadAnchorFail();
            return;
        }
        String body;
        try {
            body = new JSONObject().put("type", TYPE_TTS).toString();
        } catch (Exception e) {
            body = "";
        }
        ApiClient.request(context, "1101", body, new StatusCallback() {
            @Override
            public void onSuccess(String result) {
                List<AnchorDetail> details;
                try {
                    JSONObject reply = new JSONObject(result);
                    // Any status other than "0" counts as a failure, and the anchors array is not
                    // read.
                    if (!"0".equals(reply.optString("status"))) {
                        listener.onLoadAnchorFail();
                        return;
                    }
                    // A missing anchors array makes optJSONArray return null, so toString throws
                    // and the catch below reports failure.
                    details = new Gson().fromJson(reply.optJSONArray("anchors").toString(),
                            new TypeToken<List<AnchorDetail>>() {
                            }.getType());
                } catch (Exception e) {
                    listener.onLoadAnchorFail();
                    return;
                }
                // An empty reply never replaces a non-empty list, so a bad answer cannot wipe out
                // the cache.
                if (details == null || details.isEmpty()) {
                    listener.onLoadAnchorFail();
                    return;
                }
                // The in-memory list is replaced before the files are written and before the
                // listener runs, so the listener can read the new list through getAnchors.
                setAnchors(details);
                String json = JsonUtils.toJson(details);
                FileUtil.write(StoragePaths.anchorsFilePath(), json, false);
                // The same JSON goes to both paths; readLocal only reads the first one.
                FileUtil.write(StoragePaths.rootAnchorsFilePath(), json, false);
                listener.onLoadAnchorSuccess(details);
            }

            @Override
            public void onFailed(String message) {
                listener.onLoadAnchorFail();
            }

            @Override
            public void onFailed(String code, String message) {
                listener.onLoadAnchorFail();
            }
        });
    }

    /**
     * Synchronized so that a file read and a server reply cannot interleave their list and flag
     * updates.
     */
    private synchronized void setAnchors(List<AnchorDetail> details) {
        List<Anchor> list = new ArrayList<>();
        boolean sijia = false;
        if (details != null) {
            for (AnchorDetail detail : details) {
                // Entries without a nested anchor are dropped here. This is what lets every other
                // method call getDetail().getAnchor() without null checks.
                if (detail == null || detail.getAnchor() == null) {
                    continue;
                }
                list.add(new Anchor(detail));
                if (SIJIA_ID.equals(detail.getAnchor().getId())) {
                    sijia = true;
                }
            }
        }
        // The list and the default-anchor flag are assigned together, after the loop has finished.
        anchors = list;
        isSiJiaEnable = sijia;
    }

    /**
     * A linear scan that returns the first anchor with this id, so any later duplicates are never
     * reached.
     */
    private Anchor findById(String id) {
        if (id == null) {
            return null;
        }
        for (Anchor anchor : anchors) {
            if (id.equals(anchor.getDetail().getAnchor().getId())) {
                return anchor;
            }
        }
        return null;
    }

    /** 主播的分类字段可以是用逗号分隔的多个分类 */
    private static boolean hasType(Anchor anchor, String type) {
        String types = anchor.getDetail().getAnchor().getType();
        if (types == null) {
            return false;
        }
        // Splits on commas and trims each part: a field of "2, 5" matches type "5" but not "25".
        for (String t : types.split(",")) {
            if (type.equals(t.trim())) {
                return true;
            }
        }
        return false;
    }

    private static String readFile(String path) {
        // A null path, a missing file and an empty file all give null, so callers treat them
        // alike.
        if (path == null || !FileUtil.exists(path)) {
            return null;
        }
        String text = FileUtil.readText(path);
        return text == null || text.isEmpty() ? null : text;
    }
}
