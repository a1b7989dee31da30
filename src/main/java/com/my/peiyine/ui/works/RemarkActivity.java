/*
 * Lets the user name a synthesized audio work held in a TTSData record, optionally pick a new
 * cover image, and then saves the work locally and syncs it with the cloud service. onCreate binds
 * views, registers on RxBus and runs initView, which reads the record and its timing extras from
 * the launching intent and pre-fills the title and cover. onSaveClick validates the name and calls
 * prepareAudioFiles to de-duplicate the file name, copy the mp3 and rewrite subtitle files. It
 * then creates the cloud record (uploadWork), or updates it (updateWork), uploading a changed
 * cover first via uploadFile. Results flow back through the local DAO and "refresh" RxBus events
 * before the screen finishes. The fields ttsData, workName, iconUrl, compressedFile and
 * loadingDialog6 carry state between these asynchronous callbacks.
 */
package com.my.peiyine.ui.works;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.CloudDubbingApi;
import com.my.peiyine.bl.bizinterface.model.SaveFileData;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.exportshare.RemoteShareExportManager;
import com.my.peiyine.bl.exportshare.ShareExportManage;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.Anchor;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.callback.listener.VoidCallback;
import com.my.peiyine.common.manager.WorkCache;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.BindPhoneDialog;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.utils.strings.StringUtil;
import com.my.widget.GradientView;
import com.my.widget.RoundImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

import app.subtitle.LrcWriter;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import app.lib.utils.TextNormalizer;
import SharedPrefs.Keeper.MessageUtils.TimeFormatter;
import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class RemarkActivity extends BaseActivity {


    @BindView(R.id.m_head_iv)
    RoundImageView mHeadIv;
    @BindView(R.id.m_title_et)
    EditText mTitleEt;
    @BindView(R.id.m_head_ll)
    LinearLayout mHeadLl;
    @BindView(R.id.m_face_ll)
    LinearLayout mFaceLl;
    @BindView(R.id.m_sure_tv)
    GradientView mSureTv;
    @BindView(R.id.m_close_iv)
    ImageView mCloseIv;
    /**
     * Name typed by the user; onSaveClick normalizes it and prepareAudioFiles may add a numeric
     * suffix, and the result is sent as the title to the cloud.
     */
    String workName;
    TTSData ttsData;
    String type;
    /**
     * Destination directory for compressed cover images produced by compressHeadImage.
     */
    String workDir = StoragePaths.rootTmpDirPath();
    /**
     * Upload progress dialog; dismissed by dismissAndNotify, by updateWork's failure path and by
     * onDestroy, which also covers updateWork's success path that finishes without dismissing it.
     */
    private AlertDialog loadingDialog6;
    /**
     * Non-null only after a picked cover was compressed successfully; it decides whether saving
     * uploads a cover first and whether updateWork sends iconurl.
     */
    private File compressedFile;
    private File mediaFile;
    ArrayList<Media> selectedMedia;
    String description;
    String iconUrl;
    /**
     * Subtitle timing values from the launching intent, passed unchanged to LrcWriter; loopTime
     * defaults to 1 and the others to 0.
     */
    int loopTime;
    float delayDur;
    float loopInvlDur;
    float delayTime;
    /**
     * Messages with what 1000 carry a String shown as a toast, so the network failure callbacks
     * show their text through the looper of the thread that built this activity.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    String id = (String) msg.obj;
                    ToastUtil.show(RemarkActivity.this, id);
                    break;
            }
            return false;
        }
    });

    private void initView() {
        applyImmersiveDefault();
        // The intent must carry a TTSData under "data"; nearly every method dereferences ttsData
        // without a null check.
        ttsData = (TTSData) getIntent().getSerializableExtra("data");
        type = getIntent().getStringExtra("type");
        loopTime = getIntent().getIntExtra("mLoopTime",1);
        delayDur = getIntent().getFloatExtra("mDelayDur",0);
        loopInvlDur = getIntent().getFloatExtra("mLoopInvlDur",0);
        delayTime = getIntent().getFloatExtra("mDelayTime",0);

        RemoteConfig.getInstance().getFreeSaveTextSize();
        // A remote cover is shown and remembered in iconUrl so updateWork can resend it; otherwise
        // the default share icon is shown.
        if (!StringUtil.isEmpty(ttsData.iconurl)) {
            ImageLoader imageLoader = ImageLoader.with(this);
            imageLoader.centerCrop();
            imageLoader.load(ttsData.iconurl);
            imageLoader.into(mHeadIv);
            iconUrl = ttsData.iconurl;

        } else {

            mHeadIv.setImageResource(R.mipmap.icon_share_default);

        }
        String title = "";
        // With no title, one is derived from the text: cut to 10 chars, strip whole time tags,
        // clean, cut to 10 again. Example: "[2秒]hello world" is cut to "[2秒]hello " and the tag is
        // removed, leaving "hello " before cleaning.
        if (StringUtil.isEmpty(ttsData.title)) {
            String name = ttsData.text;
            if (name != null && name.length() > 10) {
                name = name.substring(0, 10);
            }
            Matcher matcher = TimeFormatter.matchTimeTags(name);
            while (matcher.find()) {
                // Rebuilds the tag from the captured group so only that exact "[N秒]" is removed; a
                // tag split by the first cut is not matched and stays.
                name = name.replaceFirst("\\[" + matcher.group(1) + "秒\\]", "");
            }
            name = StringUtil.cleanString(name);
            if (name.length() > 10) {
                name = name.substring(0, 10);
            }
            ttsData.title = name;
            title = ttsData.title;
        } else {
            // When a title exists but the text is empty, TimeUtil's default title replaces it.
            if (StringUtil.isEmpty(ttsData.text)) {
                title = TimeUtil.getDefaultTitle();
            } else {
                title = ttsData.title;

            }
        }

        title = TextNormalizer.normalizeText(title);
        // Spaces are dropped from the displayed title and the cursor is placed at its end.
        mTitleEt.setText(title.replaceAll(" ", ""));
        ttsData.text = TextNormalizer.normalizeText(ttsData.text);
        int location = mTitleEt.getText().toString().length();
        mTitleEt.setSelection(location);

        // uploadId 0 means the work has never been uploaded, so the cover row is hidden; an
        // uploaded work opened with type "share" gets the save-and-share label.
        if (ttsData.uploadId == 0) {
            mFaceLl.setVisibility(View.GONE);
        } else {
            mFaceLl.setVisibility(View.VISIBLE);
            if ("share".equals(type)) {
                mSureTv.setText("保存并分享");
            }
        }

        // In "hide" mode the form stays invisible and, after 600 ms, the save runs with the
        // pre-filled title, then the loading view is dismissed.
        if ("hide".equals(type)) {
            findViewById(R.id.root).setVisibility(View.INVISIBLE);
            showLoadingSimple("保存中");
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSaveClick();
                    dismissLoading();
                }
            }, 600);
        } else {
            findViewById(R.id.root).setVisibility(View.VISIBLE);
        }

    }


    /**
     * Creates the cloud record; blank icon and music URLs are sent as "". Success and failure both
     * end in dismissAndNotify, so the work is saved locally and the screen closes even when cloud
     * sync fails, which only adds a toast.
     */
    private void uploadWork() {
        if (StringUtil.isEmpty(ttsData.iconurl)) {
            ttsData.iconurl = "";
        }
        if (StringUtil.isEmpty(ttsData.musicurl)) {
            ttsData.musicurl = "";
        }
        new CloudDubbingApi(this).addCloud(ttsData, new StatusCallback() {
            @Override
            public void onSuccess(final String data) {
                // The response JSON's data field becomes uploadId, marking the work as uploaded
                // for later saves.
                SaveFileData saveFileData = new Gson().fromJson(data, SaveFileData.class);
                ttsData.uploadId = saveFileData.data;
                ttsData.title = workName;
                dismissAndNotify();
            }

            @Override
            public void onFailed(String reason) {
                Message message = new Message();
                message.what = 1000;
                message.obj = "作品云同步失败,请重新合成";
                handler.sendMessage(message);
                dismissAndNotify();

            }

            @Override
            public void onFailed(String model, String reason) {
                // This overload only reports the error; it neither dismisses the dialog nor
                // finishes.
                ReportUtils.notifyFailed(this,model, reason);
            }
        });
    }

    /**
     * Order matters: persist to the cache and the DAO before posting "save_file" with the record,
     * so listeners see saved data; the activity finishes last.
     */
    private void dismissAndNotify() {
        if (loadingDialog6 != null) {
            loadingDialog6.dismiss();
        }
        WorkCache.getInstance().cacheWork(ttsData);

        TtsDataDao.getInstance(this).save(ttsData);
        RefreshEvent refreshEvent = new RefreshEvent("save_file");
        refreshEvent.setData(ttsData);
        RxBus.get().post("refresh", refreshEvent);
        EventTracker.onEvent(this, "Click_Save", "-----保存222-------");
        finish();
    }

    /**
     * 先上传封面
     */
    private void uploadFile(final String tag, String path, String suffix) {

        // Uploads under the name "face_" plus the current epoch seconds. For tag "face", success
        // stores the returned URL; success and failure alike continue to uploadWork or updateWork
        // by uploadId, so a failed cover never blocks the save. On failure iconUrl keeps its
        // earlier value, which updateWork then sends. Other tags do nothing afterwards.
        RemoteShareExportManager.getInstance(this).shareContent(this, path, tag + "_" + System.currentTimeMillis() / 1000, suffix, new StatusCallback() {
            @Override
            public void onSuccess(String data) {
                if (tag.equals("face")) {
                    iconUrl = data;
                    ttsData.iconurl = data;
                    if (ttsData.uploadId == 0) {
                        uploadWork();
                    } else {
                        updateWork();
                    }
                }
            }

            @Override
            public void onFailed(String reason) {
                if (tag.equals("face")) {
                    if (ttsData.uploadId == 0) {
                        uploadWork();
                    } else {
                        updateWork();
                    }

                }
            }

            @Override
            public void onFailed(String model, String reason) {
                ReportUtils.notifyFailed(this,model, reason);
            }
        });
    }

    /**
     * Chosen by "re-edit" in the review dialog: stores this work's cache key under "cache",
     * restores voice and background music settings, posts "txtInput" and "reset_ttsdata" and opens
     * HomeActivity at tab index 0 without finishing this screen.
     */
    private void gotoHome() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        intent.putExtra("index", 0);
        PrefsHelper.put(RemarkActivity.this, "cache", TtsDataDao.getInstance(RemarkActivity.this).buildCacheKey(ttsData.ID));
        Anchor anchorByName = AnchorManager.instance().getAnchorByName(ttsData.voiceName);
        // If no anchor matches voiceName, the stored voice settings are left unchanged.
        if (anchorByName != null) {
            SettingsStore.getInstance().setVoicePersonId(anchorByName.getDetail().getAnchor().getId());
            SettingsStore.getInstance().setIsSVipVoicePerson(anchorByName.getDetail().getAnchor().getIssvip());
            SettingsStore.getInstance().setIsSrt(anchorByName.getDetail().getAnchor().getIssrt());
        }

        SettingsStore.getInstance().setBackgroundMusicName(ttsData.bgMusicName);
        RxBus.get().post("refresh", new RefreshEvent("txtInput"));
        RefreshEvent refreshEvent = new RefreshEvent("reset_ttsdata");
        refreshEvent.setData(ttsData);
        RxBus.get().post("refresh", refreshEvent);
        startActivity(intent);
    }

    private void shareWork() {

        // Sharing requires a bound phone number; without one, the bind dialog runs first and
        // sharing continues in its onDone.
        if (StringUtil.isEmpty(UserSession.getInstance().telephone)) {
            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(this);
            bindPhoneDialog.setCallback(new VoidCallback() {
                @Override
                public void onDone() {
                    routeByCheckStatus(ttsData);
                }
            });
            bindPhoneDialog.show();
        } else {
            routeByCheckStatus(ttsData);
        }

    }

    /**
     * Reviewed works (ischeck 1) with checkstatus 0, 1 or 2 are shared as a mini program link
     * carrying workid and authorid; status 3, and any unreviewed work, go through prepareShare
     * with "cloud3". Other checkstatus values do nothing.
     */
    private void routeByCheckStatus(TTSData ttsData) {
        if (ttsData.ischeck == 1)
        {
            switch (ttsData.checkstatus) {
                case 1:
                case 2:
                case 0:
                    CommonUtils.shareMiniProgram(this, RemoteConfig.getInstance().getShareWxSmallPath() + "?workid=" + ttsData.uploadId + "&authorid=" + ttsData.authorid, ttsData.title, ttsData.iconurl);

                    break;
                case 3:
                    ShareExportManage.getInstance(this).prepareShare(ttsData, "cloud3", this);
                    break;
            }
        } else {
            ShareExportManage.getInstance(this).prepareShare(ttsData, "cloud3", this);
        }
    }

    private void onSaveClick() {
        workName = mTitleEt.getText().toString();
        // An empty name shows a toast and aborts before any state changes.
        if (StringUtil.isEmpty(workName)) {
            ToastUtil.show(this,"请添加名称!");
            return;
        }

        workName = TextNormalizer.normalizeText(workName);
        ttsData.title = workName;

        // Checked after the title is assigned, so a rejected fast tap still updates ttsData.title
        // but starts no upload.
        if (CommonUtils.isFastClick(500)) {
            return;
        }

        // Three paths: a new work is prepared and uploaded; an uploaded, unreviewed work is
        // updated directly; a reviewed work asks for confirmation first because editing sends it
        // back to review.
        if (ttsData.uploadId == 0) {
            prepareAudioFiles(true);
            uploadWork();
        } else {  //有uploadId表示此作品已上传
            if (ttsData.ischeck == 0) {
                prepareAudioFiles(false);
                // Without a new cover no loading dialog is created on this path.
                if (compressedFile == null) {
                    updateWork();
                } else {
                    //如有改动新头像,先上传,再同步到服务器
                    loadingDialog6 = AgreementDialog2.createLoadingDialog(this, "文件上传中，请稍候");
                    uploadFile("face", compressedFile.getPath(), "png");
                }
            } else {
                CommonUtils.showConfirmDialog(RemarkActivity.this, "修改作品信息，作品需要重新进行审核,请确认是否进行修改!", "重新编辑", "确定审核", new IntCallback() {
                    @Override
                    public void onCode(int code) {
                        // Code 0 is the "re-edit" button and returns to the editor; any other code
                        // saves with a loading dialog.
                        if (code == 0) {
                            gotoHome();
                        } else {
                            prepareAudioFiles(false);
                            loadingDialog6 = AgreementDialog2.createLoadingDialog(RemarkActivity.this, "文件上传中，请稍候");
                            if (compressedFile == null) {
                                updateWork();
                            } else {
                                //如有改动新头像,先上传,再同步到服务器
                                uploadFile("face", compressedFile.getPath(), "png");
                            }
                        }

                    }
                });
            }

        }
    }

    /**
     * De-duplicates the name against the user's stored works, copies the mixed mp3, fixes the file
     * name and regenerates both subtitle files. isNewWork also refreshes the duration from the mix
     * file.
     */
    private void prepareAudioFiles(boolean isNewWork) {
        workName = StringUtil.cleanString(workName);
        ArrayList<TTSData> ttsDataList = TtsDataDao.getInstance(this).queryByUserId(UserSession.getInstance().userId);
        int i = 0;
        int tempWorkN = 0;
        String tempWorkName = workName;
        // Any match bumps the suffix and restarts the scan, until no stored mp3worksName equals
        // name plus ".mp3". Example: with "song.mp3" and "song_1.mp3" stored, "song" becomes
        // "song_1", then "song_2".
        for (i = 0; i < ttsDataList.size(); i++) {
            if (i < 0) {
                i = 0;
            }
            if (ttsDataList.get(i).mp3worksName != null) {
                if (ttsDataList.get(i).mp3worksName.equals(workName + ".mp3")) {
                    tempWorkN = tempWorkN + 1;
                    workName = String.format("%s_%s", tempWorkName, tempWorkN);
                    // Set to -1 so the loop's increment restarts the scan at index 0.
                    i = -1;
                }
            }

        }

        // Only the external root directory is created before copying into the works directory as
        // workName.mp3.
        if (ttsData.getMp3worksPath() != null) {
            File saveDir = new File(StoragePaths.externalRootPath());
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            FileUtil.copyFile(ttsData.getMp3worksPath(), StoragePaths.worksDirPath() + workName + ".mp3");
        }
        // The title keeps the de-duplicated name minus line breaks and spaces.
        ttsData.title = workName.replaceAll("\n", "").replaceAll("\r", "").replaceAll(" ", "");
        // An existing filetime is kept, so re-saving a work produces the same title_filetime.mp3
        // pattern with its original stamp.
        if (StringUtil.isEmpty(ttsData.filetime)) {
            ttsData.filetime = TimeUtil.getCurrentTime();
        }
        ttsData.mp3worksName = String.format("%s.mp3", ttsData.title + "_" + ttsData.filetime);  //作品文件名

        // The old subtitle file is deleted before it is rewritten below.
        if (ttsData.lrcFileName != null) {
            File file = new File(ttsData.lrcFileName);

            file.delete();//原来的字幕删除掉
        }

        // Existing works keep their stored duration; only new works read it from the mix mp3.
        if (isNewWork) {
            ttsData.duration = AudioPlayer.getDuration(StoragePaths.mixMp3Path());
        }
        if (ttsData.text != null) {
            // textLength excludes the "|&|" separators, which become "。" in the subtitles;
            // "ab|&|cd" gives length 4 and "ab。cd". lrcFileName is written with a 2000 shift and
            // orglrcFileName with 0.
            ttsData.textLength = ttsData.text.replaceAll("\\|&\\|", "").length();
            String text = ttsData.text.replaceAll("\\|&\\|", "。");
            LrcWriter.writeLrcShifted(ttsData.lrcFileName, 2000, loopTime, delayDur, loopInvlDur, delayTime, text, ttsData.duration);
            LrcWriter.writeLrcShifted(ttsData.orglrcFileName, 0, loopTime, delayDur, loopInvlDur, delayTime,  text, ttsData.duration);
        }


    }

    private void updateWork() {

        try {
            // iconurl is sent only when a new cover was compressed, holding the uploaded URL or,
            // if that upload failed, the previous one.
            HashMap params = new HashMap();
            params.put("id", ttsData.uploadId + "");
            params.put("title", TextNormalizer.normalizeText(workName));
            params.put("description", description);
            if (compressedFile != null) {
                params.put("iconurl", iconUrl);
            }
            new CloudDubbingApi(this).updateDubbing(params, new StatusCallback() {
                @Override
                public void onSuccess(String data) {
                    // With type "share" the sharing flow takes over and this callback does not
                    // finish; otherwise a reviewed work is re-shared as "works", its checkstatus
                    // reset to 0 and stored, and a data-less "save_file" event is posted before
                    // finishing.
                    if ("share".equals(type)) {
                        shareWork();
                    } else {
                        if (ttsData.ischeck == 1) {
                            ShareExportManage.getInstance(RemarkActivity.this).prepareShare(ttsData, "works", RemarkActivity.this);
                        }
                        ttsData.checkstatus = 0;
                        TtsDataDao.getInstance(RemarkActivity.this).update(ttsData);
                        RxBus.get().post("refresh", new RefreshEvent("save_file"));
                        finish();
                    }
                }

                @Override
                public void onFailed(String reason) {
                    // On failure the dialog closes and a toast explains, leaving the screen open
                    // so the user can resubmit.
                    if (loadingDialog6 != null) {
                        loadingDialog6.dismiss();
                    }
                    Message message = new Message();
                    message.what = 1000;
                    message.obj = "作品修改失败,请重新提交";
                    handler.sendMessage(message);
                }

                @Override
                public void onFailed(String model, String reason) {
                    ReportUtils.notifyFailed(this,model, reason);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 900 is the single-image picker; only the first selected item is compressed and
        // shown as the new cover.
        if (requestCode == 900) {
            if (data != null) {
                selectedMedia = data.getParcelableArrayListExtra("select_result");
                if (selectedMedia.size() > 0) {
                    mediaFile = new File(selectedMedia.get(0).path);
                    compressHeadImage(mediaFile);

                }
            }
        }
    }

    @OnClick({R.id.m_change_tv, R.id.m_sure_tv, R.id.m_close_iv, R.id.m_head_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_change_tv:
            case R.id.m_head_ll:
                Intent intent = new Intent();
                intent.setClass(this, PickerActivity.class);
                // Picker mode 100 with at most one selection; the result arrives in
                // onActivityResult under "select_result".
                intent.putExtra("select_mode", 100);
                intent.putExtra("max_select_count", 1);
                startActivityForResult(intent, 900);

                break;
            case R.id.m_close_iv:
                finish();
                break;
            case R.id.m_sure_tv:
                onSaveClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);
        // Views must be bound before initView fills them, and RxBus registration lets onRefresh
        // receive the share result.
        ButterKnife.bind(this);
        RxBus.get().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog6 != null) {
            loadingDialog6.dismiss();
        }
        // Unregisters to match onCreate, and drops pending toast messages so none are handled
        // after destruction.
        RxBus.get().unregister(this);
        handler.removeCallbacksAndMessages(null);

    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {
            @Tag("refresh")
    })
    public void onRefresh(final RefreshEvent refreshEvent) {
        // Every "refresh" event reaches this method, including this screen's own "save_file"
        // posts; only "sharecloud3" acts, resetting checkstatus, broadcasting "updatacloud3" with
        // the record, sharing the mini program link and finishing.
        if (refreshEvent.action.equals("sharecloud3")) {
            ttsData.checkstatus = 0;
            TtsDataDao.getInstance(this).update(ttsData);
            RefreshEvent event = new RefreshEvent("updatacloud3");
            event.setData(ttsData);
            RxBus.get().post("refresh", event);
            CommonUtils.shareMiniProgram(this, RemoteConfig.getInstance().getShareWxSmallPath() + "?workid=" + ttsData.uploadId + "&authorid=" + ttsData.authorid, ttsData.title, ttsData.iconurl);
            finish();
        }
    }

    /**
     * 处理压缩
     */
    public void compressHeadImage(File file) {

        try {
            // Scales the image within 640x480 as JPEG at quality 75 into workDir and previews it;
            // on failure a toast appears and compressedFile keeps its earlier value, possibly
            // null.
            compressedFile = new Compressor(this)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(75)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(workDir)
                    .compressToFile(file);
            ImageLoader imageLoader = ImageLoader.with(this);
            imageLoader.centerCrop();
            imageLoader.load(compressedFile);
            imageLoader.into(mHeadIv);
        } catch (Exception e) {
            ToastUtil.show(this, "图片错误");
            e.printStackTrace();
        }
    }


}
