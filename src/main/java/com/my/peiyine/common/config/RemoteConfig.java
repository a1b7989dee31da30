/*
 * Holds server-supplied settings as one string map shared by all getters, filled from two sources.
 * The first is the local preferences cache, read lazily on first access. The second is a fetch
 * through ConfigFetcher, whose results are merged into the map and written back to the cache.
 * Typed getters read a key, parse it and fall back to a per-key default when the key is absent or
 * malformed. Callers that must wait for fresh values pass a listener to loadConfig; it fires
 * exactly once, whether the fetch succeeds, fails, throws or times out.
 */
package com.my.peiyine.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.ConfigFetcher;
import com.my.peiyine.cloud.file.StoragePaths;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务端下发的开关与限额（请求 1076 的键值表）。取到的值存进本地缓存，下次启动先用缓存；
 * 服务端没有下发的键用这里的默认值。会员相关的开关默认关闭。
 */
public class RemoteConfig {

    public interface OnFinishListener {
        void finish();
    }

    private static final String PREFS_NAME = "remote_config";
    /** 服务器不应答（例如离线）时，最多等这么久就用缓存和默认值继续 */
    private static final long LOAD_TIMEOUT_MS = 3000;

    /**
     * Volatile together with the double check in getInstance, so only one instance is created and
     * no thread sees it half built.
     */
    private static volatile RemoteConfig instance;

    /**
     * Every read and write locks on this map itself; keys map to raw strings, and the getters do
     * the parsing.
     */
    private final Map<String, String> values = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only after a successful copy from preferences; while no application context exists, the
     * copy is retried on each access.
     */
    private boolean cacheLoaded;

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig();
                }
            }
        }
        return instance;
    }

    public void loadConfig() {
        loadConfig(null);
    }

    /** 取服务端配置；取到、失败或超时都会回调一次 finish。 */
    public void loadConfig(final OnFinishListener listener) {
        Context context = MyApplication.getInstance();
        // Reading the cache first means getters called while the fetch is pending see the last
        // saved values rather than only defaults.
        readCache();
        // The one-element array lets the anonymous runnable flip a flag shared by the timeout and
        // every callback, so whichever arrives first calls the listener and later ones return
        // early.
        final boolean[] done = {false};
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (done[0]) {
                    return;
                }
                done[0] = true;
                handler.removeCallbacks(this);
                if (listener != null) {
                    listener.finish();
                }
            }
        };
        // With no application context nothing is fetched, and the listener is told at once.
        if (context == null) {
            finish.run();
            return;
        }
        // The timeout runs on the main looper, so after 3000 ms the listener proceeds with cached
        // and default values even if the server never answers.
        handler.postDelayed(finish, LOAD_TIMEOUT_MS);
        try {
            new ConfigFetcher(context).loadConfig(new ConfigFetcher.ConfigCallback() {
                @Override
                public void onConfigLoaded(HashMap<String, String> config) {
                    save(config);
                    finish.run();
                }

                @Override
                public void onFailed(String result) {
                    finish.run();
                }
            });
        } catch (Exception e) {
            // A throw while creating or starting the fetch is treated like a failure, and the
            // listener fires immediately.
            finish.run();
        }
    }

    /** 切回前台时清掉本月 SVIP 字数，让下次取配置时重新下发 */
    public void setSVipTextNumMonth(String num) {
        // Null removes the key from memory and preferences, so reads return the caller's default
        // until a fetch supplies it again.
        synchronized (values) {
            if (num == null) {
                values.remove("sVipTextNumMonth");
            } else {
                values.put("sVipTextNumMonth", num);
            }
        }
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            if (num == null) {
                prefs.edit().remove("sVipTextNumMonth").apply();
            } else {
                prefs.edit().putString("sVipTextNumMonth", num).apply();
            }
        }
    }

    // ---- 字符串 ----

    public String getRootPath() {
        return get("rootPath", StoragePaths.rootPath());
    }

    public String getMiniProgramAppId() {
        return get("miniProgramAppId", "");
    }

    public String getMiniProgramSecret() {
        return get("miniProgramSecret", "");
    }

    public String getMiniProgramUserName() {
        return get("miniProgramUserName", "");
    }

    public String getMiniProgramPagePath() {
        return get("miniProgramPagePath", "");
    }

    public String getMiniProgramStartPath() {
        return get("miniProgramStartPath", "");
    }

    public String getShareVipSmallId() {
        return get("shareVipSmallId", "");
    }

    public String getShareWxSmallPath() {
        return get("shareWxSmallPath", "");
    }

    public String getPrefixShareUrl() {
        return get("prefixShareUrl", "");
    }

    public String getRecognizerAppId() {
        return get("recognizerAppId", "0");
    }

    public String getRecognizerSecretId() {
        return get("recognizerSecretId", "");
    }

    public String getRecognizerSecretKey() {
        return get("recognizerSecretKey", "");
    }

    public String getEquityAIPicUrl() {
        return get("equityAIPicUrl", "");
    }

    public String getPcLink() {
        return get("pcLink", "");
    }

    public String getRealVoiceText() {
        return get("realVoiceText", "");
    }

    /** 邀请奖励，"a;b[;c]" */
    public String getProxyReward() {
        return get("proxyReward", "0;0");
    }

    /** 新主播：主播名…;开关;显示个数，用 ";" 分隔 */
    public String[] getNewAnchor() {
        // An absent key gives an empty string, and splitting that yields one empty element rather
        // than an empty array.
        return get("newAnchor", "").split(";");
    }

    // ---- 整数 ----

    public int getTakePictureFreeTime() {
        return getInt("takePictureFreeTime", 0);
    }

    public int getDefaultFlag() {
        return getInt("defaultFlag", 0);
    }

    public int getRecordPrice() {
        return getInt("recordPrice", 0);
    }

    public int getBanNum() {
        return getInt("banNum", 3);
    }

    /** 1 = 在线合成（WebSynthesizer） */
    public int getSynthesizerType() {
        return getInt("synthesizerType", 1);
    }

    public int getLocalMusicPrice() {
        return getInt("localMusicPrice", 0);
    }

    public int getRecognizerNumbers() {
        return getInt("recognizerNumbers", 3);
    }

    /** 非 SVIP 试听的字数 */
    public int getSvipTextLimit() {
        return getInt("svipTextLimit", 30);
    }

    public int getRealVoiceEnable() {
        return getInt("realVoiceEnable", 0);
    }

    public int getFreeSaveTextSize() {
        return getInt("freeSaveTextSize", 0);
    }

    /** 仍可使用的最低版本号（0 = 不限） */
    public int getMinVersionCode() {
        return getInt("minVersionCode", 0);
    }

    // ---- 长整数 ----

    /** 提取文案的文件大小上限（字节）；服务端以 MB 下发 */
    public long getExtractCopyFileSize() {
        // The value is read as megabytes and is a long before multiplying, so the default 100
        // gives 104857600 bytes without int overflow.
        return getLong("extractSizeLimit", 100) * 1024L * 1024L;
    }

    /** 提取文案的时长上限（毫秒）；服务端以秒下发 */
    public long getExtractCopyFileTime() {
        return getLong("extractTimeLimit", 300) * 1000L;
    }

    /** 音频转文字的时长上限（毫秒）；服务端以秒下发 */
    public long getMaxAudioToTextDuration() {
        return getLong("maxAudioToTextDuration", 300) * 1000L;
    }

    // ---- 开关 ----

    public boolean isYZSEnableNew() {
        return getBoolean("yzsEnableNew", false);
    }

    public boolean isShowPayCash() {
        return getBoolean("showPayCash", false);
    }

    public boolean isSynthesizerEnabled() {
        return getBoolean("synthesizerEnabled", true);
    }

    public boolean isSBCEnable() {
        return getBoolean("sbcEnable", false);
    }

    public boolean isDeWatermark() {
        return getBoolean("deWatermark", false);
    }

    public boolean isVipInfoVisible() {
        return getBoolean("vipInfoVisible", true);
    }

    /** 有客服配置时打开客服入口 */
    public boolean isCustomerServiceEnabled() {
        String value = get("customerService", "");
        // Any non-empty value other than "0" or "false" (in any case) counts as on, unlike
        // getBoolean, so a configured id string enables the entry.
        return !value.isEmpty() && !"0".equals(value) && !"false".equalsIgnoreCase(value);
    }

    public boolean isShowWechatPay() {
        return getBoolean("showWechatPay", true);
    }

    public boolean isShowNextTip() {
        return getBoolean("showNextTip", false);
    }

    // ---- 读取与缓存 ----

    private String get(String key, String def) {
        // Each read first makes sure the preferences cache has been copied in, so getters work
        // even if loadConfig was never called.
        readCache();
        String value;
        synchronized (values) {
            value = values.get(key);
        }
        return value == null ? def : value;
    }

    private int getInt(String key, int def) {
        try {
            // The default is passed as text so an absent key parses back to it; surrounding spaces
            // are trimmed, so " 5 " gives 5, while "abc" or "2.5" falls back to the default.
            return Integer.parseInt(get(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private long getLong(String key, long def) {
        try {
            return Long.parseLong(get(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** "1" 或 "true" 为开 */
    private boolean getBoolean(String key, boolean def) {
        // A null default tells an absent key, which returns def, apart from a present one. A
        // present key is on only for "1" or "true" in any case, so "0", "yes" or empty all read as
        // off.
        String value = get(key, null);
        if (value == null) {
            return def;
        }
        return "1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim());
    }

    private SharedPreferences prefs() {
        Context context = MyApplication.getInstance();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void readCache() {
        if (cacheLoaded) {
            return;
        }
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        synchronized (values) {
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                // Keys already in memory are kept, so values fetched before the cache was read are
                // not overwritten by older cached ones. Null entries are skipped, and non-string
                // types are stored as their text.
                if (!values.containsKey(entry.getKey()) && entry.getValue() != null) {
                    values.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        cacheLoaded = true;
    }

    private void save(Map<String, String> config) {
        synchronized (values) {
            // Fetched keys overwrite existing ones, but keys missing from this fetch keep their
            // earlier values in memory and in preferences.
            values.putAll(config);
        }
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, String> entry : config.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.apply();
        }
    }
}
