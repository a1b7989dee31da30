/*
 * Turns stored speech records into shareable links, either by publishing them as voice samples to
 * get a share URL shown in a share dialog, or by publishing them as cloud works and posting
 * refresh events on RxBus. The share and prepareShare methods chain asynchronous steps (audio
 * export or conversion, audio upload, lyric upload, publish), and each step starts the next from
 * its success callback. Publish results return through a Handler, which dismisses the upload
 * prompt or opens a ShareProgressDialog whose cancel and confirm buttons call back into this
 * class. The context, shareChannel, cancelled flag, cloud client and progress dialog are fields
 * shared by all calls on the single instance.
 */
package com.my.peiyine.bl.exportshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.SessionHolder;
import com.my.peiyine.bl.bizinterface.CloudWorksApi;
import com.my.peiyine.bl.bizinterface.VoiceSampleSubmitter;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.business.db.RealDatabase;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.PcmShareConverter;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.ShareProgressDialog;
import com.my.peiyine.dialog.VoiceShareDialog;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.IOException;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import app.core.file.FileManager;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class ShareExportManage extends BaseShareExportVoiceDataManage implements ShareProgressDialog.ShareDialogListener {
    private final static String TAG = "\u5b4e\u9246\u885a\u650f\u85fd\u8bb6";

    // 静态实例变量
    private static ShareExportManage instance;
    /**
     * Set only by prepareShare and read in shareOnline's success callback to choose the extra
     * refresh event; the values "cloud", "cloud2" and "cloud3" each post their own event, and any
     * other value posts only "updatacloud".
     */
    String shareChannel;

    public ShareExportManage(Context context) {
        this.context = context;
    }

    // 提供获取实例的静态方法
    public static synchronized ShareExportManage getInstance(Context context) {
        if (instance == null) {
            instance = new ShareExportManage(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Publishes a record's uploaded MP3 and lyric URLs with its title, description, text length,
     * anchor name, background music and duration, and saves the returned share URL on the record
     * before calling uploadCallback. Both URLs must already be set; share and prepareShare upload
     * them first.
     */
    final void uploadToCloud(TTSData data, OnSuccessCallback uploadCallback) {
        try {
            AlertDialog uploadDialog = AgreementDialog2.create(context, context.getString(R.string.UploadDataToCloud));

            // The Handler is bound to the calling thread's looper, so the publish callbacks, which
            // may run on another thread, touch the dialogs on that thread. Message 0 means success
            // and message 1 carries the failure text in obj.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    int what = message.what;
                    if (what == 0) {
                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            uploadDialog.dismiss();
                        }
                        uploadCallback.onSuccess();
                    } else if (what == 1) {
                        uploadDialog.dismiss();
                        // On failure the upload prompt gives way to a ShareProgressDialog that
                        // shows the server message; its buttons call back into onCancel and
                        // onConfirm.
                        shareDialog = new ShareProgressDialog(ShareExportManage.this);
                        shareDialog.show((String) message.obj, context.getString(R.string.cancel), context.getString(R.string.OK));
                    }
                }
            };

            // The cloud client is created once on first use and reused by both uploadToCloud and
            // uploadRealInfo, so it keeps the context of its first caller.
            if (cloudService == null) {
                cloudService = new VoiceSampleSubmitter(context);
            }

            // The duration is cast to int, which drops any fractional part.
            cloudService.publish(data.ossMp3Url, data.ossLrcUrl, data.title, data.desc, data.textLength, AnchorManager.instance().getAnchorNameById(data.voiceName), data.bgMusicName, "default", (int) data.duration, new VoiceSampleSubmitter.VoiceSampleCallback() {
                @Override
                public void onSuccess(String shareUrl) {
                    data.shareUrl = shareUrl;
                    TtsDataDao.getInstance(context).save(data);
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFailed(String msg) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            DebugLogger.error(TAG, "Dialog show exception: " + e.getMessage());
        }
    }

    /**
     * Lazily created cloud client shared by both publish paths.
     */
    private VoiceSampleSubmitter cloudService;
    /**
     * Holds the latest failure dialog so onCancel and onConfirm can dismiss it.
     */
    private ShareProgressDialog shareDialog;

    final void showShareDialog(TTSData data) {
        // The cast requires the context field to be an Activity at this point; share and
        // shareRealInfo set it just before calling here.
        Activity activity = (Activity) context;
        if (activity != null && !activity.isFinishing()) {
            VoiceShareDialog shareDialog = new VoiceShareDialog(context);
            shareDialog.setData(data);
            shareDialog.show();
        }
    }

    /**
     * Checked between the asynchronous steps of share and prepareShare so that later steps stop
     * once it is true; both methods reset it to false at the start.
     */
    boolean cancelled;

    /**
     * Picks the shortest path: an existing share URL opens the dialog at once; a missing MP3 or
     * lyric URL runs export, audio upload, optional lyric upload and publish; otherwise only the
     * publish step runs.
     */
    public void share(TTSData data, Activity activity) {
        cancelled = false;
        this.context = activity;
        if (data.shareUrl != null && data.shareUrl.length() > 0) {

            showShareDialog(data);
        } else if (data.ossMp3Url == null || data.ossMp3Url.length() <= 0 ||
                data.ossLrcUrl == null || data.ossLrcUrl.length() <= 0) {
            exportVoice(activity, data, new ExportCallback() {
                @Override
                public void onSuccess() {
                    if (cancelled) return;
                    // The exported temporary MP3 is uploaded and then deleted in the success
                    // callback, before the cancel check, so the temporary file is removed even
                    // when the user has cancelled.
                    shareAudio(data, "sharenew", getTmpMp3Path(), new ExportCallback() {
                        @Override
                        public void onSuccess() {
                            FileManager.deletePath(getTmpMp3Path());
                            if (cancelled) return;
                            // Without a local lyric file the record is published with whatever
                            // lyric URL it already holds; otherwise the lyric is uploaded first
                            // and publishing waits for that upload to succeed.
                            if (!FileUtil.hasFile(data.lrcFileName)) {
                                if (cancelled) return;

                                uploadToCloud(data, new OnSuccessCallback() {
                                    @Override
                                    public void onSuccess() {
                                        showShareDialog(data);
                                    }
                                });
                            } else {
                                uploadLrc(data, true, activity, new OnSuccessCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (cancelled) return;

                                        uploadToCloud(data, new OnSuccessCallback() {
                                            @Override
                                            public void onSuccess() {
                                                showShareDialog(data);
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String msg) {

                        }
                    }, activity);
                }

                @Override
                public void onError(String msg) {

                }
            });
        } else {
            uploadToCloud(data, new OnSuccessCallback() {
                @Override
                public void onSuccess() {
                    showShareDialog(data);
                }
            });
        }
    }


    /**
     * Publishes an uploaded record as a cloud work using its upload id as a string, plus its
     * audio, icon and lyric URLs. Every success posts "updatacloud", and the channel chosen in
     * prepareShare may add one more event.
     */
    public void shareOnline(Context context, TTSData data) {
        CloudWorksApi cloudWorksApi = new CloudWorksApi(context);
        cloudWorksApi.publishWork(data.uploadId + "", data.ossMp3Url, data.iconurl, data.ossLrcUrl, new StatusCallback() {
            @Override
            public void onSuccess(String message) {
                RxBus.get().post("refresh", new RefreshEvent("updatacloud"));
                // shareChannel must have been set by prepareShare before this callback runs.
                if (shareChannel.equals("cloud")) {
                    RefreshEvent refreshEvent = new RefreshEvent("share_cloud");
                    refreshEvent.setData(data);
                    RxBus.get().post("refresh", refreshEvent);
                } else if (shareChannel.equals("cloud2")) {
                    RxBus.get().post("refresh", new RefreshEvent("sharecloud2"));
                } else if (shareChannel.equals("cloud3")) {
                    RxBus.get().post("refresh", new RefreshEvent("sharecloud3"));
                }
            }

            @Override
            public void onFailed(String message) {
                // When the server reports the work as expired, status 2 is stored on the record
                // and the cloud list is refreshed; other failure messages are ignored here.
                if (message.equals("作品已经过期")) {
                    data.status = 2;
                    TtsDataDao.getInstance(context).save(data);
                    RxBus.get().post("refresh", new RefreshEvent("updatacloud"));
                }
            }

            @Override
            public void onFailed(String message, String detail) {
                ReportUtils.notifyFailed(this, message, detail);
            }
        });

    }

    @Override

    public void onCancel() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Changes a work's share status on the server. On success the stored "works_time" value is
     * reset to 0 before WorksNotifier refreshes, and a "share_works" event is posted.
     */
    public void shareWorks(Context context, String postId, String status) {
        CloudWorksApi cloudWorksApi = new CloudWorksApi(context);
        cloudWorksApi.shareWork(postId, status, new StatusCallback() {
            @Override
            public void onSuccess(String message) {
                PrefsHelper.putLong(ShareExportManage.this.context, "works_time", 0L);
                WorksNotifier.getInstance(context).refresh();
                RxBus.get().post("refresh", new RefreshEvent("share_works"));
            }

            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onFailed(String message, String detail) {
                ReportUtils.notifyFailed(this, message, detail);
            }
        });
    }

    public void retryShareWorks(Context context, String postId, String status) {
        shareWorks(context, postId, status);
    }

    /**
     * Converts the record's audio to a temporary MP3 named from its ID (ID 42 gives "tmp_42.mp3"
     * in the temp folder), uploads it, uploads the lyric if there is no lyric URL yet, then
     * publishes as a cloud work. Records that already have both URLs go straight to shareOnline.
     */
    public void prepareShare(TTSData data, String shareType, Context context) {
        cancelled = false;
        this.shareChannel = shareType;
        this.context = context;
        final String outfilePath = StoragePaths.rootTmpDirPath() + "tmp_" + data.ID + ".mp3";
        if (StringUtil.isEmpty(data.ossMp3Url) || StringUtil.isEmpty(data.ossLrcUrl)) {
            // With no raw PCM file name the audio cannot be rebuilt, so the user is told to
            // synthesize again and nothing is uploaded.
            if (StringUtil.isEmpty(data.rawPcmFileName)) {
                ToastUtil.show(context, "音频已丢失,请重新合成!");
                return;
            }
            // The mixed file with background music is preferred, and the raw PCM is the fallback.
            String pcmFile = data.mixPcmFileName;
            if (StringUtil.isEmpty(pcmFile)) {
                pcmFile = data.rawPcmFileName;
            }
            // The file extension picks the converter: "mykj" uses PcmShareConverter, "mp3" is
            // copied as is, and any other extension goes through ffmpeg. A failed copy is only
            // printed, and the upload is still attempted.
            if (pcmFile.endsWith("mykj")) {
                PcmShareConverter.convert(pcmFile, outfilePath);
            } else if (pcmFile.endsWith("mp3")) {
                try {
                    FileUtil.copy(new File(pcmFile), new File(outfilePath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                FfmpgeCMD.convert(pcmFile, outfilePath, null);
            }

            // The temporary MP3 is deleted as soon as the upload succeeds, before the cancel
            // check.
            uploadAudio(data, "audio", outfilePath, true, new ExportCallback() {
                @Override
                public void onSuccess() {
                    FileManager.deletePath(outfilePath);
                    if (cancelled) return;
                    if (!StringUtil.isEmpty(data.ossLrcUrl)) {
                        shareOnline(context, data);
                    } else {
                        uploadLrc(data, true, context, new OnSuccessCallback() {
                            @Override
                            public void onSuccess() {
                                shareOnline(context, data);
                            }
                        });
                    }
                }

                @Override
                public void onError(String msg) {

                }
            }, context);
        } else {
            shareOnline(context, data);
        }
    }

    /**
     * Same publish flow as uploadToCloud, for a RealInfo whose single result URL is sent as both
     * the audio and lyric URL. Its title is cut from the text by truncateTo15, and the saved share
     * URL is read back later by shareRealInfo.
     */
    public void uploadRealInfo(Context context, RealInfo realInfo, OnSuccessCallback uploadCallback) {
        try {
            AlertDialog uploadDialog = AgreementDialog2.create(context, context.getString(R.string.UploadDataToCloud));

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    int what = message.what;
                    if (what == 0) {
                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            uploadDialog.dismiss();
                        }
                        uploadCallback.onSuccess();
                    } else if (what == 1) {
                        uploadDialog.dismiss();
                        shareDialog = new ShareProgressDialog(ShareExportManage.this);
                        shareDialog.show((String) message.obj, ShareExportManage.this.context.getString(R.string.cancel), ShareExportManage.this.context.getString(R.string.OK));
                    }
                }
            };

            if (cloudService == null) {
                cloudService = new VoiceSampleSubmitter(context);
            }
            realInfo.title = CommonUtils.truncateTo15(realInfo.text);

            // textlength and duration are parsed from strings before the call; a non-numeric value
            // throws here, is caught below and only logged, and no dialog appears.
            cloudService.publish(realInfo.resulturl, realInfo.resulturl, realInfo.title, realInfo.title, Integer.parseInt(realInfo.textlength), realInfo.anchorname, "1111", "default", Integer.parseInt(realInfo.duration), new VoiceSampleSubmitter.VoiceSampleCallback() {
                @Override
                public void onSuccess(String shareUrl) {
                    realInfo.shareUrl = shareUrl;
                    // A lookup that returns ID 0 means the record is not stored yet, so it is
                    // inserted; otherwise the stored row is updated with the new share URL.
                    if (RealDatabase.getInstance(context).queryById(realInfo.id).ID == 0) {
                        RealDatabase.getInstance(context).insert(realInfo);
                    } else {
                        RealDatabase.getInstance(context).update(realInfo);
                    }

                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFailed(String msg) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            DebugLogger.error(TAG, "Dialog show exception: " + e.getMessage());
        }
    }

    /**
     * Builds a TTSData just large enough for the share dialog: the title and description are the
     * first 20 characters of the text (a 30-character text keeps 20, a 12-character text is kept
     * whole), plus the ID, share URL and audio URL.
     */
    public void shareRealInfo(Context context, RealInfo realInfo) {
        this.context = context;
        // Only a null share URL triggers an upload; an empty one is passed to the dialog as is.
        if (realInfo.shareUrl != null) {
            String title = realInfo.text.length() > 20 ? realInfo.text.substring(0, 20) : realInfo.text;
            TTSData data = new TTSData();
            data.title = title;
            data.desc = title;
            data.ID = realInfo.ID;
            data.shareUrl = realInfo.shareUrl;
            data.ossMp3Url = realInfo.resulturl;
            showShareDialog(data);
        } else {
            uploadRealInfo(context, realInfo, new OnSuccessCallback() {
                @Override
                public void onSuccess() {
                    // The ID and share URL are re-read from the database, because an insert may
                    // have assigned the ID.
                    RealInfo result = RealDatabase.getInstance(context).queryById(realInfo.id);
                    String title = realInfo.text.length() > 20 ? realInfo.text.substring(0, 20) : realInfo.text;
                    TTSData data = new TTSData();
                    data.title = title;
                    data.desc = title;
                    data.ID = result.ID;
                    data.shareUrl = result.shareUrl;
                    data.ossMp3Url = realInfo.resulturl;
                    showShareDialog(data);
                }
            });
        }
    }

    @Override

    public void onConfirm() {
        // A logged-out user is sent to login from the current context, or from the current
        // activity held by SessionHolder when the context is not an Activity, and the failure
        // dialog is closed.
        if (!UserSession.getInstance().isLoggedIn()) {
            if (context instanceof Activity) {
                CommonUtils.goLogin((Activity) context);
            } else {
                CommonUtils.goLogin(SessionHolder.getInstance().getCurrentActivity());
            }
            shareDialog.dismiss();
        }

        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

}
