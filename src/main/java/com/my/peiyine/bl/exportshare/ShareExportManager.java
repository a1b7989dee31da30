/*
 * Exports the current TTSData's lyric file in one of three ways chosen by the ExportType given to
 * export. It can share a hosted link through the social share panel, send the file through an
 * Android share chooser, or show where the file is stored. setData has to be called before export,
 * because every path reads ttsData. The file-based paths first run prepareExport, which makes sure
 * a copy exists at the works path, and continue only when that succeeds.
 */
package com.my.peiyine.bl.exportshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.my.peiyine.R;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.dialog.AgreementDialog2;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

import app.core.file.FileManager;

public class ShareExportManager extends BaseShareExportVoiceDataManage {
    private ExportType exportType;

    public ShareExportManager(Context context) {
        this.context = context;
    }

    private static ShareExportManager instance;

    /**
     * 分享链接
     */
    private void shareLink() {
        // When a link is already known it is shared directly. Otherwise the file is made available
        // locally and uploaded with uploadLrc, and ttsData.ossLrcUrl is read and shared once that
        // upload reports success.
        if (this.ttsData.ossLrcUrl != null && this.ttsData.ossLrcUrl.length() != 0) {
            new ShareAction(((Activity) this.context))
                    .withText(this.ttsData.ossLrcUrl).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                    .open();
        } else {
            prepareExport(new OnSuccessCallback() {
                @Override
                public void onSuccess() {
                    uploadLrc(ttsData, true, context, new OnSuccessCallback() {
                        @Override
                        public void onSuccess() {
                            new ShareAction(((Activity) context))
                                    .withText(ttsData.ossLrcUrl).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                                    .open();
                        }
                    });
                }
            });
        }


    }

    private void showStoragePath() {
        prepareExport(new OnSuccessCallback() {
            @Override
            public void onSuccess() {
                // The dialog shows a path built from a fixed folder name and the lyric name, not
                // the string returned by getLrcworksPath.
                AgreementDialog2.showPathDialog(context, null, "文件位置", String.format("存储卡/%s/works/%s", "peiyine", ttsData.getLrcName()));
            }
        });

    }

    /**
     * 分享文件
     */
    private void shareFile() {
        prepareExport(new OnSuccessCallback() {
            @Override
            public void onSuccess() {
                File file = new File(ttsData.getLrcworksPath());
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The file is attached as EXTRA_STREAM on a plain-text send intent. The chooser
                // title comes from the ExportLrcFile string resource.
                Uri uri = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("text/plain");
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.ExportLrcFile)));
            }
        });

    }

    private void prepareExport(OnSuccessCallback callback) {
        // An existing non-empty works copy is reused as is. Otherwise the file is copied from
        // lrcFileName. If that copy fails, an error dialog is shown and the callback is never
        // called.
        if (FileManager.isNotEmpty(this.ttsData.getLrcworksPath())) {
            callback.onSuccess();
            return;
        }
        if (FileManager.copyFile(this.ttsData.lrcFileName, this.ttsData.getLrcworksPath())) {
            callback.onSuccess();
        } else {
            AgreementDialog2.showErrorDialog(context, null, "无法存储，请联系客服解决。");
        }
    }

    private void dispatchExport() {
        // The default branch does nothing for any other ExportType constant.
        switch (exportType) {
            case ExportLinkType:
                shareLink();
                break;
            case ExportFileType:
                shareFile();
                break;
            case ExportCardType:
                showStoragePath();
                break;
            default:
                break;
        }
    }

    /**
     * Each call replaces the instance's context with the caller's (an Activity: shareLink casts it).
     */
    public static synchronized ShareExportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareExportManager(context);
        }
        instance.context = context;
        return instance;
    }

    /**
     * 导出文件
     */
    public void export(ExportType type) {
        // The type is kept in a field before dispatch, and each export call overwrites it.
        exportType = type;
        dispatchExport();
    }

    public void setData(TTSData ttsData) {
        this.ttsData = ttsData;
    }
}
