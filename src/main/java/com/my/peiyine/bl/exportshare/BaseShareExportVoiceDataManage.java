/*
 * Base class for the export and share managers that turns works into files and moves them through
 * the server. exportVoice makes the temporary MP3 by copying, encoding or downloading. The upload
 * methods all go through uploadFile and the download methods through downloadFile; each runs one
 * background thread per call and reports through deliver, which posts to a shared main-thread
 * handler. A successful upload writes the URL back to the work and, when asked, updates its row in
 * TtsDataDao.
 */
package com.my.peiyine.bl.exportshare;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.business.db.RealDatabase;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.PcmShareConverter;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.utils.strings.StringUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * Base of the export and share managers. It holds the current work, turns a work's audio into the
 * temporary MP3, and moves files to and from the server: uploads go to "<server>/upload" (the raw
 * file as the body, reply {"code":"200","data":{"url":...}}), downloads are plain HTTP GETs.
 * Callbacks of the network calls run on the main thread.
 */
public abstract class BaseShareExportVoiceDataManage {

    /**
     * Export targets. This base class never switches on them, so what each value means lives with
     * the subclasses.
     */
    public enum ExportType {
        ExportCardType, ExportToQQ, ExportToWX, ExportToUStorage, ExportToOther, ExportSubtitleVideo,
        ExportVideoAlbumType, ExportVideoType, ExportLinkType, ExportFileType,
        RealCardType, RealToQQ, RealToWX, RealToOther, RealToUStorage, RealAlbumType, RealVideoType
    }

    /**
     * A call ends in either onSuccess or onError. Network results arrive on the main thread, while
     * exportVoice's copy and missing-file results arrive on the caller's thread.
     */
    public interface ExportCallback {
        void onSuccess();

        void onError(String msg);
    }

    /**
     * Has no error method: in uploadLrc and downloadWorkMp3 a failure only shows a toast and this
     * callback is never called.
     */
    public interface OnSuccessCallback {
        void onSuccess();
    }

    /**
     * Shared by toast and both deliver methods, so every network callback runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * In milliseconds, applied separately to connect and to read.
     */
    private static final int TIMEOUT = 30000;

    /**
     * toast reads this field rather than a parameter, so it must be set before any failing upload
     * or download calls toast.
     */
    protected Context context;
    /**
     * The current work for subclasses; no method of this class reads it.
     */
    protected TTSData ttsData;

    /**
     * The same fixed name on every call, so each export overwrites the previous one; the directory
     * is created first.
     */
    public String getTmpMp3Path() {
        FileUtil.ensureDir(StoragePaths.rootTmpDirPath());
        return StoragePaths.rootTmpDirPath() + "export.mp3";
    }

    public String getTmpMp4Path() {
        FileUtil.ensureDir(StoragePaths.rootTmpDirPath());
        return StoragePaths.rootTmpDirPath() + "export.mp4";
    }

    protected void toast(final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(context, msg);
            }
        });
    }

    /**
     * Writes the work's audio (the mix when it exists, else the raw recording) to the temporary
     * MP3: an MP3 is copied, .mykj/.pcm is encoded from 16 kHz mono PCM, anything else is
     * re-encoded. A work with no local audio but an uploaded MP3 is downloaded instead.
     */
    public void exportVoice(Activity activity, TTSData data, final ExportCallback callback) {
        // The mix is preferred; if it is missing the raw recording is used.
        String src = FileUtil.exists(data.mixPcmFileName) ? data.mixPcmFileName : data.rawPcmFileName;
        final String out = getTmpMp3Path();
        if (!FileUtil.exists(src)) {
            if (!StringUtil.isEmpty(data.ossMp3Url)) {
                // Downloads into the same file that getTmpMp3Path returns, so callers find the
                // result in the same place.
                downloadFile(data.ossMp3Url, StoragePaths.rootTmpDirPath(), "export.mp3", callback);
            } else {
                callback.onError("音频文件不存在");
            }
            return;
        }
        // The suffix test has no dot, so "a.mp3" matches.
        if (src.endsWith("mp3")) {
            if (FileUtil.copyFile(src, out)) {
                callback.onSuccess();
            } else {
                callback.onError("导出MP3文件失败");
            }
            return;
        }
        FfmpgeCMD.FfmpegProgressListener listener = new FfmpgeCMD.FfmpegProgressListener() {
            @Override
            public void onProgress(int time) {
            }

            @Override
            public void onResult(int returnCode, long executionId) {
                // Success needs both return code 0 and an existing output file.
                if (returnCode == 0 && FileUtil.exists(out)) {
                    callback.onSuccess();
                } else {
                    callback.onError("导出MP3文件失败");
                }
            }
        };
        if (src.endsWith("mykj") || src.endsWith("pcm")) {
            FfmpgeCMD.decodeToMp3(src, out, listener);
        } else {
            FfmpgeCMD.convert(src, out, listener);
        }
    }

    /** Uploads the work's MP3 and keeps its URL in ossMp3Url. */
    public void shareAudio(TTSData data, String tag, String path, ExportCallback callback, Context context) {
        // Always saves the record, because save is passed as true.
        uploadAudio(data, tag, path, true, callback, context);
    }

    /** Uploads an MP3 of the work; its URL goes to ossMp3Url, and the record is saved when save is set. */
    public void uploadAudio(final TTSData data, String tag, String path, final boolean save, final ExportCallback callback, final Context context) {
        // A tag of "share" gives a file named "share_<millis>.mp3" on the server.
        uploadFile(tag, path, tag + "_" + System.currentTimeMillis(), "mp3", new StatusCallback() {
            @Override
            public void onSuccess(String url) {
                // The URL is set before update, so the saved row carries it.
                data.ossMp3Url = url;
                if (save) {
                    TtsDataDao.getInstance(context).update(data);
                }
                callback.onSuccess();
            }

            @Override
            public void onFailed(String msg) {
                // The user sees a toast, and the caller also receives the message.
                toast(msg);
                callback.onError(msg);
            }
        }, context);
    }

    /** Uploads the work's LRC file; its URL goes to ossLrcUrl. A work without one has nothing to upload. */
    public void uploadLrc(final TTSData data, final boolean save, final Context context, final OnSuccessCallback callback) {
        // Uses the work's own LRC file first and falls back to the works-folder path.
        String path = FileUtil.exists(data.lrcFileName) ? data.lrcFileName : data.getLrcworksPath();
        if (!FileUtil.exists(path)) {
            // No LRC file counts as success, so callers continue without an ossLrcUrl.
            callback.onSuccess();
            return;
        }
        uploadFile("lrc", path, "lrc_" + System.currentTimeMillis(), "lrc", new StatusCallback() {
            @Override
            public void onSuccess(String url) {
                data.ossLrcUrl = url;
                if (save) {
                    TtsDataDao.getInstance(context).update(data);
                }
                callback.onSuccess();
            }

            @Override
            public void onFailed(String msg) {
                // On failure only a toast is shown and the callback is not called.
                toast(msg);
            }
        }, context);
    }

    /** Downloads the uploaded MP3 of a cloud work into the works folder as its works file. */
    public void downloadWorkMp3(final TTSData data, final OnSuccessCallback callback, final Context context) {
        if (StringUtil.isEmpty(data.mp3worksName)) {
            // A title of "demo" gives "demo.mp3"; an empty title with uploadId 42 gives "42.mp3".
            // The name is stored on data before the download, so the later update saves it.
            data.mp3worksName = (StringUtil.isEmpty(data.title) ? String.valueOf(data.uploadId) : data.title) + ".mp3";
        }
        downloadFile(data.ossMp3Url, StoragePaths.worksDirPath(), data.mp3worksName, new ExportCallback() {
            @Override
            public void onSuccess() {
                TtsDataDao.getInstance(context).update(data);
                callback.onSuccess();
            }

            @Override
            public void onError(String msg) {
                // Only a toast is shown; the callback is not called.
                toast(msg);
            }
        });
    }

    /**
     * Downloads an order's result audio into the works folder, copies it to the export folder and
     * stores its file name in the order's row.
     */
    public void downloadRealInfoMp3(final Context context, final RealInfo realInfo, final ExportCallback callback) {
        // A null resulturl becomes "", and opening that URL throws, which ends in onError through
        // downloadFile.
        String url = realInfo.resulturl == null ? "" : realInfo.resulturl;
        // ".../res/a1.mp3?x=1" gives "a1.mp3". With no slash, lastIndexOf returns -1, so the whole
        // string is used.
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.indexOf('?') >= 0) {
            name = name.substring(0, name.indexOf('?'));
        }
        // Falls back to "<order id>.mp3" when the URL has no usable file name.
        final String fileName = StringUtil.isEmpty(name) ? realInfo.id + ".mp3" : name;
        downloadFile(url, StoragePaths.worksDirPath(), fileName, new ExportCallback() {
            @Override
            public void onSuccess() {
                // The result of the copy is ignored; the row is stored whether or not the export
                // copy worked.
                FileUtil.copyFile(StoragePaths.worksDirPath() + fileName, StoragePaths.externalRootPath() + fileName);
                realInfo.mp3worksName = fileName;
                RealDatabase database = RealDatabase.getInstance(context);
                // A returned row ID of 0 means the order has never been saved, so it is inserted;
                // otherwise the existing row is updated.
                if (database.queryById(realInfo.id).ID == 0) {
                    database.insert(realInfo);
                } else {
                    database.update(realInfo);
                }
                callback.onSuccess();
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        });
    }

    /** Fetches url into dir + name (dir is a path prefix, normally ending with a separator). */
    public void downloadFile(final String url, final String dir, final String name, final ExportCallback callback) {
        // One new thread per call, with no cancellation and no limit on how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(dir + name);
                // Writes to a .part file first, so an interrupted transfer never leaves a
                // half-written file under the final name.
                File part = new File(target.getPath() + ".part");
                HttpURLConnection connection = null;
                try {
                    FileUtil.ensureDir(target.getParent());
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    int code = connection.getResponseCode();
                    // Only 200 is accepted, so any other status, including other 2xx codes, fails
                    // before a file is created.
                    if (code != HttpURLConnection.HTTP_OK) {
                        deliver(callback, "下载失败: HTTP " + code);
                        return;
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        copy(in, out);
                    }
                    // The old file is removed first so that the rename can take its name.
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!part.renameTo(target)) {
                        deliver(callback, "下载失败");
                        return;
                    }
                    // A null error is how deliver signals success.
                    deliver(callback, null);
                } catch (Exception e) {
                    // Removes any partial data left by a failed transfer.
                    part.delete();
                    deliver(callback, "下载失败: " + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /** Uploads a file (feedback image, ...); its URL is kept as the feedback URL setting. */
    public void uploadAndShare(String tag, String path, String suffix, final ExportCallback callback, Context context) {
        // The uploaded URL overwrites the stored feedback URL setting each time.
        uploadFile(tag, path, tag + "_" + System.currentTimeMillis(), suffix, new StatusCallback() {
            @Override
            public void onSuccess(String url) {
                SettingsStore.getInstance().setFeedBackUrl(url);
                callback.onSuccess();
            }

            @Override
            public void onFailed(String msg) {
                toast(msg);
                callback.onError(msg);
            }
        }, context);
    }

    /**
     * With no suffix, name is used exactly as given.
     */
    public void uploadWorkFile(String tag, String path, String name, StatusCallback callback, Context context) {
        uploadFile(tag, path, name, null, callback, context);
    }

    public void uploadContent(Context context, String path, String name, StatusCallback callback) {
        uploadFile("content", path, name, null, callback, context);
    }

    /**
     * Sends the file at path to the server as name(.suffix); callback.onSuccess gets its URL.
     */
    public void uploadFile(final String tag, final String path, String name, String suffix, final StatusCallback callback, Context context) {
        // A name of "fb_1" with suffix "png" gives "fb_1.png"; an empty or null suffix leaves the
        // name unchanged.
        final String fileName = StringUtil.isEmpty(suffix) ? name : name + "." + suffix;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    File file = new File(path);
                    // Rejects missing paths and directories before any network work.
                    if (!file.isFile()) {
                        deliver(callback, null, "文件不存在");
                        return;
                    }
                    // Tag and name are URL-encoded as query parameters, while the file bytes form
                    // the body.
                    String url = ApiClient.serverUrl() + "/upload?tag=" + URLEncoder.encode(tag, "UTF-8")
                            + "&name=" + URLEncoder.encode(fileName, "UTF-8");
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // The body length is declared up front, so the file is streamed without being
                    // buffered; a file that changes size during the upload makes the write fail.
                    connection.setFixedLengthStreamingMode(file.length());
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    // Sends the session id as a cookie, or an empty sid when there is no session.
                    connection.setRequestProperty("Cookie", "sid=" + (UserSession.sid == null ? "" : UserSession.sid));
                    try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                        copy(in, out);
                    }
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        deliver(callback, null, "上传失败: HTTP " + connection.getResponseCode());
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        copy(in, body);
                    }
                    JSONObject reply = new JSONObject(body.toString("UTF-8"));
                    // optString turns a numeric 200 into "200" too, so both reply forms pass.
                    if ("200".equals(reply.optString("code"))) {
                        // A missing data object or url throws, which the catch below reports as an
                        // upload failure.
                        deliver(callback, reply.getJSONObject("data").getString("url"), null);
                    } else {
                        deliver(callback, null, reply.optString("message", "上传失败"));
                    }
                } catch (Exception e) {
                    deliver(callback, null, "上传失败: " + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 64 KiB chunks until end of stream; closing both streams is left to the caller.
        byte[] buffer = new byte[64 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * A null error means success; anything else is passed to onError.
     */
    private static void deliver(final ExportCallback callback, final String error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Exactly one of url and error is used: url goes to onSuccess when error is null, otherwise
     * error goes to onFailed.
     */
    private static void deliver(final StatusCallback callback, final String url, final String error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(url);
                } else {
                    callback.onFailed(error);
                }
            }
        });
    }
}
