/*
 * Runs the paid export and sharing flow for a synthesized or recorded audio work. export() checks
 * whether the item is purchased and whether the coin balance covers it, sends the user to payment,
 * login or VIP screens when needed, and otherwise hands off to dispatchExport. dispatchExport
 * chooses by ExportType between copying a tool-made file, making sure a sound MP3 exists
 * (ensureMp3Ready), uploading it, or encoding an MP4. The result then goes to a WeChat or QQ share
 * screen, a system chooser, a gallery entry, a location dialog or ExportUStorageActivity. All
 * state lives in one instance from getInstance (ttsData or realInfo, exportType, source,
 * mediaType, coinPrice), so setDataAndPrice must run before export, and each export or exportReal
 * call overwrites the mode fields that later callbacks read.
 */
package com.my.peiyine.bl.exportshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.SessionHolder;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.business.db.RealDatabase;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TTSDatabase;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.coinpay.callback.LocalMusicItem;
import com.my.peiyine.coinpay.callback.CoinConsumeHelper;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.peiyine.ui.exportshare.ExportUStorageActivity;
import com.my.peiyine.ui.exportshare.PayCenterActivity2;
import com.my.peiyine.ui.usercenter.ChargeActivity;
import com.my.utils.strings.StringUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.core.file.FileManager;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;
import SharedPrefs.Keeper.MessageUtils.MediaScanner;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import SharedPrefs.Keeper.MessageUtils.TimeFormatter;

/**
 * 导出分享管理类
 */
public class ExportShareManager2 extends BaseShareExportVoiceDataManage {

    /**
     * Log tag, used only by shareToQQ when starting the share activity throws.
     */
    private final static String TAG = "\u68de\u4f79\u63b0\u6a85\u5b1a\u630b\u6238\u6f80\u666f\u946f\u743f";

    /**
     * Single shared instance handed out by getInstance, so every field below carries over from one
     * export to the next until it is overwritten.
     */
    private static ExportShareManager2 instance;

    /**
     * Chosen export target, set by export and exportReal and read by dispatchExport,
     * shareExportedFile, shareRealInfo and queryExportResult, including from callbacks that finish
     * later.
     */
    private ExportType exportType;

    /**
     * Recorded item for the Real* export types; set only by exportReal and read by exportRealInfo,
     * shareRealInfo and queryExportResult.
     */
    RealInfo realInfo;
    /**
     * Coins the current item costs, computed by setDataAndPrice; export treats 0 as free, and
     * checkCoinsAndExport sets it to 0 for VIP items.
     */
    public int coinPrice;
    /**
     * Set by exportByMediaType to card, album or video; ensureMp3Ready uses album and video to
     * also require a non-empty export MP4.
     */
    String mediaType;
    /**
     * Caller tag that steers paths and branches: tools, tools_video, and real from exportReal.
     * Most places compare it exactly, while showFileLocationDialog checks containment. Other
     * values take the external root paths.
     */
    String source;

    /**
     * Stores the context in the inherited context field; getInstance replaces it on later calls.
     */
    public ExportShareManager2(Context context) {
        this.context = context;
    }

    /**
     * Reports the outcome of queryExportResult; it is invoked on the background thread that made
     * the request.
     */
    public interface CompleteCallback {
        void onComplete(boolean success);
    }


    /**
     * Caller-facing result channel: onFinish gives the outcome of an export, and onData delivers
     * the item after a coin purchase has marked it paid and saved it.
     */
    public interface ExportCallback {
        void onFinish(boolean success);

        void onData(TTSData TTSData);
    }

    /**
     * Loading dialog shown while FfmpgeCMD encodes a video; exportVideo and exportSubtitleVideo
     * create it.
     */
    AlertDialog dialog;

    /**
     * Built with Handler(Callback), so it is bound to the looper of the thread that constructs the
     * manager. shareRealInfo posts message 1000 here, so the file-location dialog for RealCardType
     * is shown on that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1000 carries the MP3 file name in msg.obj.
            if (msg.what == 1000) {
                String filename = (String) msg.obj;
                showFileLocationDialog(filename);
            }
            return false;
        }
    });

    /**
     * Records mediaType for ensureMp3Ready, then picks the route. For tools_video items, album or
     * video goes straight to exportVideo without MP3 preparation. Every other source first makes
     * sure the MP3 exists and passes the size checks; after that, card shows where the file lies
     * and reports success at once, while album and video produce or register an MP4.
     */
    private void exportByMediaType(final ExportCallback callback, final String type) {
        mediaType = type;
        if ("tools_video".equals(source)) {
            if (type.equals("album")) {
                exportVideo(callback, ttsData.mp3worksName, "album");
            } else if (type.equals("video")) {
                exportVideo(callback, ttsData.mp3worksName, "video");
            }
        } else {
            // Any failure while preparing the MP3 ends the export as failed, whatever the media
            // type.
            ensureMp3Ready(new BaseShareExportVoiceDataManage.ExportCallback() {
                @Override
                public void onSuccess() {
                    if (type.equals("card")) {
                        showFileLocationDialog(ttsData.mp3worksName);
                        callback.onFinish(true);
                    } else if (type.equals("album")) {
                        exportVideo(callback, ttsData.mp3worksName, "album");
                    } else if (type.equals("video")) {
                        exportVideo(callback, ttsData.mp3worksName, "video");
                    }
                }

                @Override
                public void onError(String error) {
                    callback.onFinish(false);
                }
            });
        }
    }

    /**
     * Creates the tools output directory first, because prepareLocalFile and the tools branches of
     * exportVideo write there. For most audio types, items whose rawPcmFileName is one of the
     * three tool labels are handled by prepareLocalFile, which copies and shares an existing file;
     * other items go through MP3 generation. The subtitle video type always generates the MP3, and
     * every Real* type goes to exportRealInfo.
     */
    private void dispatchExport(final ExportCallback callback) {
        File file = new File(StoragePaths.externalToolsDirPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        // exportType must be set before this runs; export and exportReal both do so.
        switch (exportType) {
            case ExportCardType:
                if (ttsData.rawPcmFileName.equals("格式转化")
                        || "MD5修改".equals(ttsData.rawPcmFileName) || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareLocalFile(callback);
                } else {
                    exportByMediaType(callback, "card");
                }
                break;
            case ExportToQQ:
                if (ttsData.rawPcmFileName.equals("格式转化")
                        || "MD5修改".equals(ttsData.rawPcmFileName) || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareLocalFile(callback);
                } else {
                    // QQ and WeChat share the generated MP3 from its works path and report success
                    // as soon as the share intent is started, not when the user finishes sharing.
                    prepareMp3Export(new BaseShareExportVoiceDataManage.ExportCallback() {
                        @Override
                        public void onError(String error) {
                            callback.onFinish(false);
                        }

                        @Override
                        public void onSuccess() {
                            shareToQQ(ttsData.getMp3worksPath());
                            callback.onFinish(true);
                        }
                    });
                }
                break;
            case ExportToWX:
                if (ttsData.rawPcmFileName.equals("格式转化")
                        || "MD5修改".equals(ttsData.rawPcmFileName) || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareLocalFile(callback);
                } else {
                    prepareMp3Export(new BaseShareExportVoiceDataManage.ExportCallback() {
                        @Override
                        public void onError(String error) {
                            callback.onFinish(false);
                        }

                        @Override
                        public void onSuccess() {
                            shareAudioToWeChat(ttsData.getMp3worksPath(), ttsData.mp3worksName);
                            callback.onFinish(true);
                        }
                    });
                }
                break;
            case ExportToUStorage:
                if (ttsData.rawPcmFileName.equals("格式转化")
                        || "MD5修改".equals(ttsData.rawPcmFileName) || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareLocalFile(callback);
                } else {
                    // uploadToOss skips the upload when the item already has an OSS URL; either
                    // way, success opens ExportUStorageActivity.
                    uploadToOss(new BaseShareExportVoiceDataManage.ExportCallback() {
                        @Override
                        public void onError(String error) {
                            callback.onFinish(false);
                        }

                        @Override
                        public void onSuccess() {
                            startUStorageActivity();
                            callback.onFinish(true);
                        }
                    });
                }
                break;
            case ExportToOther:
                if (ttsData.rawPcmFileName.equals("格式转化")
                        || "MD5修改".equals(ttsData.rawPcmFileName) || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareLocalFile(callback);
                } else {
                    prepareMp3Export(new BaseShareExportVoiceDataManage.ExportCallback() {
                        @Override
                        public void onError(String error) {
                            callback.onFinish(false);
                        }

                        @Override
                        public void onSuccess() {
                            shareAudioToOther(ttsData.getMp3worksPath());
                            callback.onFinish(true);
                        }
                    });
                }
                break;
            case ExportSubtitleVideo:
                // No tool-label check here: the subtitle video is always built from the MP3 that
                // ensureMp3Ready provides, and exportSubtitleVideo reports the final result
                // itself.
                prepareMp3Export(new BaseShareExportVoiceDataManage.ExportCallback() {
                    @Override
                    public void onError(String error) {
                        callback.onFinish(false);
                    }

                    @Override
                    public void onSuccess() {
                        exportSubtitleVideo(callback);
                    }
                });
                break;
            case ExportVideoAlbumType:
                if (ttsData.rawPcmFileName.equals("格式转化")
                        || "MD5修改".equals(ttsData.rawPcmFileName) || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareLocalFile(callback);
                } else {
                    exportByMediaType(callback, "album");
                }
                break;
            case ExportVideoType:
                if (ttsData.rawPcmFileName.equals("格式转化")
                        || "MD5修改".equals(ttsData.rawPcmFileName) || "去水印".equals(ttsData.rawPcmFileName)) {
                    prepareLocalFile(callback);
                } else {
                    exportByMediaType(callback, "video");
                }
                break;
            // All recorded-item types share one path; shareRealInfo later branches on exportType.
            case RealCardType:
            case RealToQQ:
            case RealToWX:
            case RealToOther:
            case RealToUStorage:
            case RealAlbumType:
            case RealVideoType:
                exportRealInfo(callback);
                break;
        }
    }

    /**
     * Delegates straight to ensureMp3Ready; saveExportedMp3 also calls it to regenerate an MP3
     * that failed the size check.
     */
    private void prepareMp3Export(BaseShareExportVoiceDataManage.ExportCallback callback) {
        ensureMp3Ready(callback);
    }

    /**
     * Used for tool-made items. If the tools directory already has the file, it is shared as is.
     * Otherwise the works copy is rebuilt by copying mixPcmFileName, and that copy is then placed
     * in the tools directory before sharing.
     */
    private void prepareLocalFile(final ExportCallback callback) {
        String exportMp3Path = StoragePaths.externalToolsDirPath() + ttsData.mp3worksName;
        File mp3File = new File(exportMp3Path);
        if (mp3File.exists()) {
            shareExportedFile();
            callback.onFinish(true);
        } else {
            String outputPath = StoragePaths.worksDirPath() + ttsData.mp3worksName;
            try {
                File outputFile = new File(outputPath);
                outputFile.delete();//每次删除，重新生成
                // Right after the delete, this check normally passes, so the copy from
                // mixPcmFileName runs; it is skipped only if the delete failed.
                if (!outputFile.exists()) {
                    FileUtil.copyFile(new File(ttsData.mixPcmFileName), outputFile);
                }
                // The tools copy is what the existence check above finds on the next export of the
                // same item.
                FileUtil.copyFile(outputFile, mp3File);
                shareExportedFile();
                callback.onFinish(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a tool-made file to the target named by exportType. Most targets read the
     * works-directory copy, while ExportToUStorage uploads the tools-directory copy through
     * shareAudio with the shareexport tag. The video types pass a null callback because
     * prepareLocalFile reports success itself right after this returns.
     */
    private void shareExportedFile() {
        if (this.exportType == ExportType.ExportCardType) {
            showFileLocationDialog(ttsData.mp3worksName);
        } else if (this.exportType == ExportType.ExportToQQ) {
            shareToQQ(StoragePaths.worksDirPath() + ttsData.mp3worksName);
        } else if (this.exportType == ExportType.ExportToWX) {
            // Drops the 4-character extension: "clip.mp3" becomes "clip".
            String filename = ttsData.mp3worksName.substring(0, ttsData.mp3worksName.length() - 4);
            shareAudioToWeChat(StoragePaths.worksDirPath() + ttsData.mp3worksName, filename);
        } else if (this.exportType == ExportType.ExportToUStorage) {
            // Upload errors are ignored here; only a successful upload opens the storage screen.
            shareAudio(ttsData, "shareexport", StoragePaths.externalToolsDirPath() + ttsData.mp3worksName, new BaseShareExportVoiceDataManage.ExportCallback() {
                @Override
                public void onError(String error) {
                }

                @Override
                public void onSuccess() {
                    startUStorageActivity();
                }
            }, context);
        } else if (this.exportType == ExportType.ExportToOther) {
            shareAudioToOther(StoragePaths.worksDirPath() + ttsData.mp3worksName);
        } else if (this.exportType == ExportType.ExportVideoType) {
            exportVideo(null, ttsData.mp3worksName, "video");
        } else if (this.exportType == ExportType.ExportVideoAlbumType) {
            exportVideo(null, ttsData.mp3worksName, "album");
        }
    }

    /**
     * Reloads the record by id, so the stored mp3worksName is used rather than the in-memory copy
     * passed to exportReal.
     */
    private void shareRealInfo() {
        RealInfo realInfo = RealDatabase.getInstance(context).queryById(this.realInfo.id);
        if (this.exportType == ExportType.RealCardType) {
            // The card dialog is posted through handler instead of being shown directly, so it
            // runs on the thread whose looper the handler is bound to.
            Message message = new Message();
            message.what = 1000;
            message.obj = realInfo.mp3worksName;
            handler.sendMessage(message);
        } else if (this.exportType == ExportType.RealToQQ) {
            shareToQQ(StoragePaths.worksDirPath() + realInfo.mp3worksName);
        } else if (this.exportType == ExportType.RealToWX) {
            String filename;
            filename = realInfo.mp3worksName;
            // Drops the 4-character extension for the WeChat title, e.g. take.mp3 becomes take.
            filename = filename.substring(0, filename.length() - 4);
            shareAudioToWeChat(StoragePaths.worksDirPath() + realInfo.mp3worksName, filename);
        } else if (this.exportType == ExportType.RealToUStorage) {
            startUStorageActivity();
        } else if (this.exportType == ExportType.RealToOther) {
            shareAudioToOther(StoragePaths.worksDirPath() + realInfo.mp3worksName);
        } else if (this.exportType == ExportType.RealVideoType) {
            exportVideo(null, realInfo.mp3worksName, "video");
        } else if (this.exportType == ExportType.RealAlbumType) {
            exportVideo(null, realInfo.mp3worksName, "album");
        }
    }

    /**
     * Produces or reuses an MP4 for filename, then either registers it in the gallery (album) or
     * shows where it was saved (video). Paths depend on source: tools reads the works MP3 and
     * writes the MP4 into the tools directory; tools_video first muxes mixPcmFileName with the
     * aigc data into the tools MP4; other sources use the external root. With filename take.mp3
     * the MP4 is take.mp4, because the last four characters are dropped and the rest trimmed. If
     * the MP4 is missing, an encode starts and EncodeStepCallback continues the flow.
     */
    private void exportVideo(ExportCallback callback, String filename, String mediaType) {
        String audoeStandradMp4 = filename.substring(0, filename.length() - 4).trim();
        String outputMp3 = null;
        String outputMp4 = null;
        if ("tools".equals(source)) {
            outputMp4 = StoragePaths.externalToolsDirPath() + filename.substring(0, filename.length() - 4).trim() + ".mp4";
            outputMp3 = ttsData.getMp3worksPath();
        } else if ("tools_video".equals(source)) {
            outputMp4 = StoragePaths.externalToolsDirPath() + audoeStandradMp4 + ".mp4";
            outputMp3 = StoragePaths.externalToolsDirPath() + filename;
            // No callback is passed, so for this source the existence check below is what decides
            // whether export continues.
            FfmpgeCMD.muxAudioVideo(ttsData.mixPcmFileName, outputMp4, ttsData.aigc, (FfmpgeCMD.FfmpegCallback) null);
        } else {
            outputMp4 = StoragePaths.externalRootPath() + audoeStandradMp4 + ".mp4";
            outputMp3 = StoragePaths.externalRootPath() + filename;
        }
        File mp4File = new File(outputMp4);
        // An existing MP4 is reused without re-encoding.
        if (mp4File.exists()) {
            if (mediaType.equals("album")) {
                long duration = AudioPlayer.getDuration(outputMp4);
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = CommonUtils.buildVideoValues(context, mp4File, System.currentTimeMillis(), duration);
                // Looks up a MediaStore row for the same path, so a repeat export updates that row
                // instead of adding a duplicate gallery entry.
                Uri uri = findVideoUri(context, mp4File.getAbsolutePath());
                if (uri != null) {
                    resolver.update(uri, values, null, null);
                } else {
                    uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                }
                if (uri != null) {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
                // From API 29 the bytes are written through the content URI, then IS_PENDING is
                // set to 0 so the entry is no longer hidden from other apps.
                if (Build.VERSION.SDK_INT >= 29 && uri != null) {
                    CommonUtils.writeToUri(context, mp4File, uri);
                    values.clear();
                    values.put(MediaStore.Video.Media.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                }
                resolver.notifyChange(uri, null);
                ToastUtil.show(context, "MP4文件已添加到相册");
                // tools_video screens are told of the new MP4 through the RxBus refresh topic,
                // with its path.
                if (source.equals("tools_video")) {
                    RefreshEvent event = new RefreshEvent("export2");
                    event.setFilePath(outputMp4);
                    RxBus.get().post("refresh", event);
                }
            } else {
                showSaveLocationDialog(filename);
            }
            if (callback != null) {
                callback.onFinish(true);
            }
        } else {
            // tools_video has no encode fallback here; a missing MP4 after the mux is shown to the
            // user as a failed export.
            if (source.equals("tools_video")) {
                ToastUtil.show(context, "导出失败，请重试！！！");
            } else {
                // The estimated wait is 0.6 of the audio length: a duration of 100000 becomes 100
                // after integer division, then 60. Durations under 1000 give 0.
                int encodeTime = (int) ((AudioPlayer.getDuration(outputMp3) / 1000) * 0.6);
                dialog = AgreementDialog2.createLoadingDialog(context, "视频处理中，预计需要" + TimeFormatter.formatDuration(encodeTime) + "，请稍候");
                dialog.show();
                // Encodes into the temporary MP4 path; EncodeStepCallback receives the final path,
                // media type, name and callback so it can finish the export.
                FfmpgeCMD.encodeVideo(Environment.getExternalStorageDirectory() + "/.peyine_face", outputMp3, getTmpMp4Path(), new EncodeStepCallback(this, outputMp4, mediaType, filename, callback));
            }
        }
    }

    /**
     * Returns the content URI of the video row whose DATA column equals the given absolute path.
     * It returns null when nothing matches or the query yields no cursor, and uses only the first
     * match.
     */
    final Uri findVideoUri(Context context, String data) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(videoUri, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + " = ?", new String[]{data}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                uri = Uri.withAppendedPath(videoUri, String.valueOf(id));
            }
            cursor.close();
        }
        return uri;
    }

    /**
     * Falls back to the session context when none is set. Both candidate paths are media-scanned,
     * so the file appears in other apps whichever directory holds it. The message picks its path
     * by whether source contains tools, and the dialog is shown only when a context is available.
     */
    private void showFileLocationDialog(String filename) {
        if (this.context == null) {
            this.context = SessionHolder.getInstance().getContext();
        }
        MediaScanner.scanFile(context, String.format("/%s/%s", StoragePaths.worksDirPath(), filename));
        MediaScanner.scanFile(context, String.format("/%s/%s", StoragePaths.externalToolsDirPath(), filename));
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("文件位置");
        if (StringUtil.isNotEmpty(source) && source.contains("tools")) {
            builder.setMessage(String.format("存储卡/peiyine/works/%s", filename));
        } else {
            builder.setMessage(String.format("存储卡/0_培音/peiyine/%s", filename));
        }
        // Opens the export tutorial page in a browser through ACTION_VIEW.
        builder.setPositiveButton("查看导出教程", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                String uriString = "http://www.voicehelp.example/app/android/help/zh_hans/export_help.html?app=peiyinapp";
                intent.setData(Uri.parse(uriString));
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        if (this.context != null) {
            builder.show();
        }
    }

    /**
     * Same layout as showFileLocationDialog, but for the MP4 made from mp3worksName, e.g. take.mp3
     * is shown as take.mp4. It checks that the context is still alive rather than merely non-null.
     * source must be non-null here, because it is compared with equals.
     */
    final void showSaveLocationDialog(String mp3worksName) {
        if (!CommonUtils.isContextAlive(this.context)) {
            this.context = SessionHolder.getInstance().getContext();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("文件位置");
        if (source.equals("tools") || source.equals("tools_video")) {
            builder.setMessage(String.format("存储卡/PeiyinTools/配音鹅/%s", mp3worksName.substring(0, mp3worksName.length() - 4).trim() + ".mp4"));
        } else {
            builder.setMessage(String.format("存储卡/0_培音/peiyine/%s", mp3worksName.substring(0, mp3worksName.length() - 4).trim() + ".mp4"));
        }
        builder.setPositiveButton("查看导出教程", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                String uriString = "http://www.voicehelp.example/app/android/help/zh_hans/export_help.html?app=texttospeech";
                intent.setData(Uri.parse(uriString));
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dismissing the dialog for tools_video posts the same refresh event as the album
                // branch, carrying the tools-directory MP4 path.
                if (source.equals("tools_video")) {
                    RefreshEvent event = new RefreshEvent("export2");
                    event.setFilePath(
                            StoragePaths.externalToolsDirPath()
                                    + mp3worksName.substring(0, mp3worksName.length() - 4).trim() + ".mp4");
                    RxBus.get().post("refresh", event);
                }
            }
        });
        if (this.context != null) {
            builder.show();
        }
    }

    /**
     * On API 24 and up, a content URI from the app's FileProvider is sent straight to WeChat's
     * share activity by explicit component, and a missing target shows a failure toast. Below API
     * 24, the WeChat SDK sends the file as a message to a chat instead.
     */
    private void shareAudioToWeChat(String filePath, String filename) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // getUriForFile throws if the file lies outside the paths the provider with this
            // authority exposes.
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.setType("audio/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.tencent.mm");
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(componentName);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.show(context, "分享失败");
            }
        } else {
            String APP_ID = "YOUR_WECHAT_APP_ID"; // 填应用AppId
            IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
            // 将应用的appId注册到微信
            api.registerApp(APP_ID);
            WXFileObject fileObject = new WXFileObject();
            fileObject.setFilePath(filePath);

            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.mediaObject = fileObject;
            wxMediaMessage.description = filename;
            wxMediaMessage.mediaTagName = filename;
            wxMediaMessage.title = filename;
            // Restores a dotted extension for the title: a name like takemp3 becomes take.mp3,
            // while take.mp3 is left unchanged.
            if (!filename.endsWith(".mp3") && wxMediaMessage.title.endsWith("mp3")) {
                wxMediaMessage.title = filename.substring(0, filename.length() - 3) + ".mp3";
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Gives each request a distinct transaction id built from the current time.
            req.transaction = "file" + System.currentTimeMillis();
            req.message = wxMediaMessage;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            boolean state = api.sendReq(req);

            // When sendReq returns false, the dialog tells the user the file is too large to send
            // this way and offers the tutorial instead.
            if (!state) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
                builder.setTitle("微信导出失败");
                String tip = "导出文件过大，需要直接从微信应用里面导出，是否查看导出教程?";
                builder.setMessage(tip);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        String link = "http://www.voicehelp.example/app/android/help/zh_hans/export_help.html?app=peiyine";
                        Uri content_url = Uri.parse(link);
                        intent.setData(content_url);
                        context.startActivity(intent);

                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
            }
        }
    }

    private void shareAudioToOther(String filePath) {
        File file = new File(filePath);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("audio/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        Intent it = Intent.createChooser(share, "分享到:");
        context.startActivity(it);
    }

    /**
     * Targets QQ's JumpActivity explicitly and grants read access to the content URI. Any failure,
     * including the app not being installed, is only logged under TAG.
     */
    private void shareToQQ(String filePath) {
        try {
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent.setType("audio/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.tencent.mobileqq");
            ComponentName componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLogger.e(TAG, "Sent to qq exception: " + e.getMessage());
        }
    }

    /**
     * Opens the storage export screen, either after an upload or, for recorded items, directly.
     */
    private void startUStorageActivity() {
        Intent intent = new Intent(context, ExportUStorageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds a subtitle video in two steps. encodeVideo renders the works MP3 into a temporary MP4
     * in the tmp directory, then MuxStepCallback receives that file, the subtitle path and the
     * final external path. The final name is the MP3 name without its extension plus
     * [Subtitle].mp4.
     */
    private void exportSubtitleVideo(final ExportCallback callback) {
        final String outputFileName = FileUtil.stripExtension(ttsData.mp3worksName) + "[Subtitle].mp4";
        final String outputExternalPath = StoragePaths.externalRootPath() + outputFileName;
        final String outputTmpPath = StoragePaths.rootTmpDirPath() + FileUtil.stripExtension(ttsData.mp3worksName) + ".mp4";
        final String srtWorksPath = ttsData.getSubtitlePathOrSave();

        // Without a subtitle file no video is made: a toast, and the export fails.
        if (StringUtil.isEmpty(srtWorksPath) || !FileUtil.fileExists(srtWorksPath)) {
            toast("导出字幕视频失败");
            callback.onFinish(false);
            return;
        }

        // Same 0.6 wait estimate as exportVideo, based on the works MP3.
        int encodeTime = (int) ((AudioPlayer.getDuration(ttsData.getMp3worksPath()) / 1000) * 0.6);
        dialog = AgreementDialog2.createLoadingDialog(context, "视频处理中，预计需要" + TimeFormatter.formatDuration(encodeTime) + "，请稍候");
        dialog.show();
        String s = Environment.getExternalStorageDirectory() + "/.peyine_face2";

        FfmpgeCMD.encodeVideo(s, ttsData.getMp3worksPath(), outputTmpPath, new MuxStepCallback(this, outputTmpPath, srtWorksPath, outputExternalPath, callback));
    }

    /**
     * Checks an exported MP3 (type 5 items skip the check), then copies it into the external root
     * under exportMp3FileName. It records that name on ttsData, saves the item, reports success
     * and posts a data refresh carrying the updated item.
     */
    final void saveExportedMp3(BaseShareExportVoiceDataManage.ExportCallback callback, String exportMp3FileName, String mp3worksPath) {
        if (ttsData.type != 5) {//合成的音频需要检查是否完整
            long mp3OutputBytes = FileUtil.getFileSize(context, mp3worksPath);
            // The size reference is the mixed PCM when present, otherwise the raw PCM.
            long mixPcmBytes = ttsData.mixPcmFileName != null ? FileUtil.getFileSize(context, ttsData.mixPcmFileName) : FileUtil.getFileSize(context, ttsData.rawPcmFileName);
            //如果生成的mp3大小异常，就要重新生成一次
            if (mixPcmBytes / 15 > mp3OutputBytes) {
                // A rejected MP3 is deleted, and generation restarts through prepareMp3Export with
                // the same callback. For example, 15000000 bytes of PCM set a floor of 1000000, so
                // an 800000-byte MP3 is rejected.
                FileUtil.deletePath(mp3worksPath);
                prepareMp3Export(callback);
                return;
            }
        }

        String mp3SystemOutput = StoragePaths.externalRootPath() + exportMp3FileName;

        try {
            File mp3OutputFile = new File(mp3worksPath);
            File mp3FinalOutputFile = new File(mp3SystemOutput);

            FileUtil.copyFile(mp3OutputFile, mp3FinalOutputFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The name is saved after the copy step, so later exports look for the file under this
        // name.
        ttsData.mp3worksName = exportMp3FileName;
        TtsDataDao.getInstance(context).save(ttsData);
        callback.onSuccess();
        RefreshEvent event = new RefreshEvent("data");
        event.setTtsData(ttsData);
        RxBus.get().post("refresh", event);
    }

    /**
     * Charges coins and exports on success; it acts only when coinPrice is above 0. The balance is
     * refreshed first, and VIP items are charged 0 under the VIP consume type. A failed payment
     * ends the export as failed.
     */
    final void checkCoinsAndExport(final ExportCallback callback, String remark, String consumeType) {
        if (coinPrice > 0) {
            CoinConsumeHelper.getInstance(context).refreshCoins();
            if (ttsData.isVip) {
                coinPrice = 0;
                consumeType = CoinConsumeHelper.TYPE_VIP;
            }
            CoinConsumeHelper.getInstance(context).startPay(ttsData, coinPrice, remark, consumeType, new LocalMusicItem() {
                @Override
                public void onSuccess() {
                    String mp3worksName = ttsData.mp3worksName;
                    String desc = ttsData.desc;
                    if (desc != null && StringUtil.isNotEmpty(desc) && !StringUtil.isBlank(ttsData.desc)
                            && !ttsData.desc.equals(context.getString(R.string.app_name) + "-专业配音服务软件")) {
                        String shareDesc = ttsData.desc;
                    } else {
                        String title = ttsData.title;
                        if (title != null && StringUtil.isNotEmpty(title) && !StringUtil.isBlank(ttsData.title)) {
                            String shareTitle = ttsData.title;
                        } else {
                            String shareDesc = ttsData.desc;
                            if (shareDesc != null && StringUtil.isNotEmpty(shareDesc) && !StringUtil.isBlank(ttsData.desc)) {
                                if (ttsData.text.length() > 20) {
                                    String filtered = StringUtil.filterText(ttsData.text.substring(0, 20));
                                    filtered.substring(0, Math.min(10, filtered.length()));
                                } else {
                                    StringUtil.filterText(ttsData.text);
                                }
                            }
                        }
                    }
                    // The item is marked purchased and saved before dispatchExport runs.
                    // Persisting mp3Purchased is what lets a later export of this item skip the
                    // coin check. After dispatch, the tracking event records textLength and onData
                    // hands back the updated item.
                    ttsData.mp3Purchased = true;
                    TtsDataDao.getInstance(context).save(ttsData);
                    dispatchExport(callback);
                    EventTracker.onEvent(context, "Export_MP3_File_Coin_Consume", String.format("%d", ttsData.textLength));
                    callback.onData(ttsData);
                }

                @Override
                public void onFailure() {
                    callback.onFinish(false);
                }
            });
        }
    }

    /**
     * Exports a recorded item; a null item fails at once. With a stored MP3 name, it reuses the
     * external root copy, or first copies it there from the works directory, and a copy failure
     * ends the export as failed. With no name, it downloads the MP3 and shares it on success.
     */
    private void exportRealInfo(final ExportCallback callback) {
        if (realInfo == null) {
            callback.onFinish(false);
            return;
        }
        if (!StringUtil.isEmpty(realInfo.mp3worksName)) {
            String exportMp3Path = StoragePaths.externalRootPath() + realInfo.mp3worksName;
            File mp3File = new File(exportMp3Path);
            if (mp3File.exists()) {
                shareRealInfo();
                callback.onFinish(true);
            } else {
                String outputPath = StoragePaths.worksDirPath() + realInfo.mp3worksName;
                try {
                    File outputFile = new File(outputPath);
                    FileUtil.copyFile(outputFile, mp3File);
                    shareRealInfo();
                    callback.onFinish(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFinish(false);
                }
            }
        } else {
            downloadRealInfoMp3(context, realInfo, new BaseShareExportVoiceDataManage.ExportCallback() {
                @Override
                public void onError(String error) {
                    callback.onFinish(false);
                }

                @Override
                public void onSuccess() {
                    shareRealInfo();
                    callback.onFinish(true);
                }
            });
        }
    }

    /**
     * Returns the one shared instance, creating it on the first call and otherwise swapping in the
     * new context. It is synchronized, so two concurrent first calls cannot create two instances.
     */
    public static synchronized ExportShareManager2 getInstance(Context c) {
        if (instance == null) {
            instance = new ExportShareManager2(c);
        } else {
            instance.context = c;
        }
        return instance;
    }

    /**
     * Makes sure a usable MP3 exists before sharing. An existing file is checked unless the item
     * is type 5. Any of these deletes the works MP3 and reruns the method: a zero-size works MP3,
     * an MP3 under one fifteenth of the PCM size, an empty export MP3, or (for album and video) an
     * empty export MP4. Missing files are generated: tools items through FfmpgeCMD, and other
     * sources except tools_video through exportVoice.
     */
    private void ensureMp3Ready(final BaseShareExportVoiceDataManage.ExportCallback callback) {
        if (ttsData.mp3worksName != null && !ttsData.mp3worksName.isEmpty()
                && FileManager.isNotEmpty(ttsData.getMp3worksPath())) {
            if (ttsData.type != 5) {//合成的音频需要检查是否完整
                long mp3OutputBytes = FileUtil.getFileSize(context, ttsData.getMp3worksPath());
                long fileOutputBytes = FileUtil.getFileSize(context, ttsData.getExportMp3Path());//文件的具体大小
                if (mp3OutputBytes == 0) {
                    FileUtil.deletePath(ttsData.getMp3worksPath());
                    ensureMp3Ready(callback);
                    return;
                }
                long mixPcmBytes = ttsData.mixPcmFileName != null ? FileUtil.getFileSize(context, ttsData.mixPcmFileName) : FileUtil.getFileSize(context, ttsData.rawPcmFileName);
                //如果生成的mp3大小异常，就要重新生成一次
                if (mixPcmBytes / 15 > mp3OutputBytes || fileOutputBytes == 0) {
                    FileUtil.deletePath(ttsData.getMp3worksPath());
                    ensureMp3Ready(callback);
                    return;
                }
                if ("album".equals(mediaType) || "video".equals(mediaType)) {
                    long mp4OutputBytes = FileUtil.getFileSize(context, ttsData.getExportMp4Path());//文件的具体大小
                    if (mp4OutputBytes == 0) {
                        FileUtil.deletePath(ttsData.getMp3worksPath());
                        ensureMp3Ready(callback);
                        return;
                    }
                }
            }
            callback.onSuccess();
            return;
        }
        // Tools items decode the raw PCM into the temporary MP3, then mux it with aigc into the
        // works path. The temporary file is removed first, so a stale one is never taken as the
        // decode result.
        if ("tools".equals(source)) {
            String mp3worksPath = StoragePaths.externalToolsDirPath() + ttsData.mp3worksName;
            String mp3SystemOutputPath = StoragePaths.worksDirPath();
            File mp3SystemOutputPathDir = new File(mp3SystemOutputPath);
            if (!mp3SystemOutputPathDir.exists()) {
                mp3SystemOutputPathDir.mkdirs();
            }
            File tmpMp3File = new File(getTmpMp3Path());
            if (tmpMp3File.exists()) {
                tmpMp3File.delete();
            }

            FfmpgeCMD.decodeToMp3(ttsData.rawPcmFileName, getTmpMp3Path(), new FfmpgeCMD.FfmpegCallback() {
                @Override
                public void onProgress(int time) {

                }

                @Override
                public void onResult(int ret, long duration) {
                    if (ret == 0) {
                        FfmpgeCMD.muxAudioVideo(getTmpMp3Path(), ttsData.getMp3worksPath(), ttsData.aigc, new FfmpgeCMD.FfmpegCallback() {
                            @Override
                            public void onProgress(int time) {

                            }

                            @Override
                            public void onResult(int ret, long duration) {
                                try {
                                    // If the mux fails, the plain decoded MP3 is copied over
                                    // instead, so the export still succeeds without the aigc data.
                                    if (ret != 0) {
                                        FileUtil.copyFileByPath(getTmpMp3Path(), ttsData.getMp3worksPath());
                                    }
                                    callback.onSuccess();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        // A decode failure reports error -1 and shows a retry message.
                        callback.onError("-1");
                        AgreementDialog2.showMessage(context, null, "导出失败，请重试!");
                    }
                }
            });
        } else if (!"tools_video".equals(source)) {
            File mp3File = new File(getTmpMp3Path());
            if (mp3File.exists()) {
                mp3File.delete();
            }
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
            exportVoice(activity, ttsData, new Mp3ExportListener(this, callback));
        }

    }

    /**
     * Uploads through shareAudio with the shareexport tag only when ossMp3Url is empty, after
     * ensuring the MP3. An existing URL counts as already uploaded and succeeds at once.
     */
    public void uploadToOss(final BaseShareExportVoiceDataManage.ExportCallback callback) {
        if (this.ttsData.ossMp3Url == null || this.ttsData.ossMp3Url.length() == 0) {
            ensureMp3Ready(new BaseShareExportVoiceDataManage.ExportCallback() {
                @Override
                public void onError(String error) {
                    callback.onError(error);
                }

                @Override
                public void onSuccess() {
                    shareAudio(ttsData, "shareexport", ttsData.getMp3worksPath(), callback, context);
                }
            });
            return;
        }
        callback.onSuccess();
    }

    /**
     * Stores the item and sets coinPrice: type 3 uses the remote record price, type 5 its own
     * coins, and VIP items 0. Others use the anchor price for the first voice in voiceName and the
     * textLength. Returns this for chaining, and must run before export.
     */
    public ExportShareManager2 setDataAndPrice(TTSData data) {
        ttsData = data;
        if (data.type == 3) {
            coinPrice = RemoteConfig.getInstance().getRecordPrice();
        } else if (data.type == 5) {
            coinPrice = data.coins;
        } else if (!data.isVip) {
            // voiceName may list several voices separated by ';'; only the first (a from a;b) sets
            // the price. When no price is found, coinPrice keeps its previous value on the shared
            // instance.
            int[] anchPrice = AnchorManager.instance().getAnchorPriceById(data.voiceName.split(";")[0], data.textLength);
            if (anchPrice != null) {
                coinPrice = anchPrice[0];
            }
            if (anchPrice != null) {
                int length = anchPrice[1];
            }
        } else {
            coinPrice = 0;
        }
        return this;
    }

    /**
     * Entry point for TTS items. An unpaid item with a price needs the VIP flag or enough coins:
     * type 5 items then download through downloadWorkMp3 with ShareExportCallback, and others pay
     * through checkCoinsAndExport. Short of coins, a logged-in user goes to the pay center or a
     * VIP tip depending on remote config, and a logged-out user gets a login prompt whose cancel
     * fails the export. Purchased or free items go straight to dispatchExport.
     */
    public void export(Context con, String sr, ExportType exportType, ExportCallback callback) {
        this.exportType = exportType;
        this.source = sr;
        //检查此文件是否已经支付过
        if (!ttsData.mp3Purchased && coinPrice != 0) {
            String remark;
            // The payment remark is the title, falling back to desc when the title is null, empty
            // or blank.
            if (ttsData.title == null || !StringUtil.isNotEmpty(ttsData.title) || StringUtil.isBlank(ttsData.title)) {
                remark = ttsData.desc;
            } else {
                remark = ttsData.title;
            }
            if (ttsData.isVip || TTSDatabase.getInstance(con).getCoins() >= coinPrice) {
                if (5 != ttsData.type) {
                    checkCoinsAndExport(callback, remark, CoinConsumeHelper.TYPE_EXPORT);
                } else {
                    downloadWorkMp3(ttsData, new ShareExportCallback(this, con, callback, remark), con);
                }
            } else {
                if (UserSession.getInstance().isLoggedIn()) {
                    if (RemoteConfig.getInstance().isShowPayCash()) {
                        Intent intent = new Intent();
                        intent.setClass(context, PayCenterActivity2.class);
                        intent.putExtra("data", ttsData);
                        context.startActivity(intent);
                    } else {
                        RxBus.get().post("refresh", new RefreshEvent("export_to_vip"));
                        // This cast requires context to be an Activity.
                        CommonUtils.showVipTip((Activity) context, 0);
                    }
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(con, context.getString(R.string.coin_not_login),
                            context.getString(R.string.please_log_in_and_use),
                            context.getString(R.string.login),
                            context.getString(R.string.cancel));
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onCancel() {
                            callback.onFinish(false);
                        }

                        @Override
                        public void onConfirm() {
                            // Confirm checks login again: a user who has logged in meanwhile goes
                            // to recharge, and others go to login.
                            if (UserSession.getInstance().isLoggedIn()) {
                                Intent intent = new Intent(con, ChargeActivity.class);
                                intent.putExtra("index", 0);
                                con.startActivity(intent);
                            } else {
                                if (con instanceof Activity) {
                                    CommonUtils.goLogin((Activity) con);
                                } else {
                                    CommonUtils.goLogin(SessionHolder.getInstance().getContext());
                                }
                            }
                        }
                    });
                    confirmDialog.show();
                }
            }
        } else {
            dispatchExport(callback);
        }
    }

    /**
     * Checks the storage export result on a new thread. It builds the URL from the
     * export_us_result format with url, the user id and the uploaded file reference, then sends a
     * GET with a 10-second connect timeout. It reads the body and reports true when the JSON code
     * is 1, and exceptions report false. The callback runs on that thread, so UI work must be
     * posted back.
     */
    public void queryExportResult(String url, CompleteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection httpConnection;
                    String path = "";

                    // Only the two storage types fill path; for any other type the path stays
                    // empty, new URL throws, and the result is reported as false.
                    if (exportType == ExportType.RealToUStorage) {
                        path = String.format(context.getString(R.string.export_us_result), url, UserSession.getInstance().userId, realInfo.resulturl);
                    } else if (exportType == ExportType.ExportToUStorage) {
                        path = String.format(context.getString(R.string.export_us_result), url, UserSession.getInstance().userId, ttsData.ossMp3Url);
                    }
                    URL upUrl = new URL(path);
                    httpConnection = (HttpURLConnection) upUrl.openConnection();
                    httpConnection.setRequestMethod("GET");
                    httpConnection.setConnectTimeout(10000);
                    int code = httpConnection.getResponseCode();
                    if (code == 200) {
                        InputStream in = httpConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        JSONObject jo = new JSONObject(response + "");
                        if (1 == jo.getInt("code")) {
                            callback.onComplete(true);
                        } else {
                            callback.onComplete(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onComplete(false);
                }
            }
        }).start();
    }

    /**
     * Entry point for recorded items: sets source to real, stores the item and dispatches without
     * any coin check.
     */
    public void exportReal(RealInfo realInfo, ExportType exportType, ExportCallback callback) {
        this.exportType = exportType;
        this.source = "real";
        this.realInfo = realInfo;
        dispatchExport(callback);
    }
}
