/*
 * Keeps a device id in preferences and holds the context and debug flag set at startup. It nests
 * TextExtractor, which checks its input, uploads a local file to get an address, sends that
 * address to the server through ApiClient and reads the "text" field of the reply. Every outcome,
 * including input errors, reaches the listener on the main thread.
 */
package com.my.peiyine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.exportshare.RemoteShareExportManager;
import com.my.peiyine.callback.listener.IntStringListener;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * 设备标识的保存、启动时的初始化，以及音视频提取文案（语音转文字）的客户端。
 */
public class AvatarHelper {

    private static Context appContext;
    private static boolean debug;

    /** 保存统计用的设备 ID（之后写进随机设备 ID 文件） */
    public static void save(String deviceId) {
        // Falls back to the application singleton when init has not run yet.
        Context context = appContext != null ? appContext : MyApplication.getInstance();
        if (context == null || deviceId == null || deviceId.isEmpty()) {
            return;
        }
        // The write happens only when the id differs from the stored one.
        if (!deviceId.equals(PrefsHelper.get(context, "device_id", ""))) {
            PrefsHelper.put(context, "device_id", deviceId);
        }
    }

    /** 同意隐私协议后由 initServices 调用 */
    public static void init(Context context, boolean debugMode) {
        // Stores the application context so the static field does not keep an Activity alive.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        debug = debugMode;
    }

    /**
     * 提取音视频里的文案（语音转文字）：本地文件先上传，再由服务器（1190）识别该地址的语音。
     * 结果码：2 = 提取到的文字，3 = 文件问题的提示，4 = 上传或识别失败的提示。
     */
    public static class TextExtractor {

        public static final int CODE_TEXT = 2;
        public static final int CODE_FILE_ERROR = 3;
        public static final int CODE_FAILED = 4;

        private final Context context;
        private final IntStringListener listener;
        /**
         * Results are posted here so the listener always runs on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public TextExtractor(Context context, IntStringListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** isLocal：pathOrUrl 是本地文件路径，否则是网络地址 */
        public void extract(final String pathOrUrl, final boolean isLocal) {
            // Blank input is reported as a file error without any network call.
            if (pathOrUrl == null || pathOrUrl.trim().isEmpty()) {
                deliver(CODE_FILE_ERROR, "请选择需要提取文案的文件");
                return;
            }
            if (isLocal) {
                File file = new File(pathOrUrl);
                // A missing path, a directory or an empty file is rejected before any upload.
                if (!file.isFile() || file.length() == 0) {
                    deliver(CODE_FILE_ERROR, "文件不存在或已损坏");
                    return;
                }
            }
            if (debug) {
                DebugLogger.log("TextExtractor extract " + pathOrUrl);
            }
            if (!isLocal) {
                recognize(pathOrUrl);
                return;
            }
            // A successful upload yields the stored file's address, which is then recognised like
            // any web address.
            RemoteShareExportManager.getInstance(context).uploadContent(context, pathOrUrl, new File(pathOrUrl).getName(), new StatusCallback() {
                @Override
                public void onSuccess(String url) {
                    recognize(url);
                }

                @Override
                public void onFailed(String message) {
                    deliver(CODE_FAILED, message);
                }
            });
        }

        private void recognize(String url) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", url);
            ApiClient.request(context, "1190", JsonUtils.toJson(params), 0, new StatusCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // A reply without a string "text" field is reported as a failure with a
                        // fixed message.
                        deliver(CODE_TEXT, new JSONObject(response).getString("text"));
                    } catch (JSONException e) {
                        deliver(CODE_FAILED, "识别失败，请稍后重试");
                    }
                }

                @Override
                public void onFailed(String message) {
                    deliver(CODE_FAILED, message);
                }
            });
        }

        private void deliver(final int code, final String value) {
            // Even failures found synchronously are posted, so the listener is never called from
            // inside extract.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onResult(code, value);
                    }
                }
            });
        }
    }
}
