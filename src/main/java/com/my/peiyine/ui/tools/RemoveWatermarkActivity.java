/*
 * Lets a logged-in VIP user turn a short-video link into an MP4 without a watermark. The link text
 * goes to ResourceUrlReporter, and its JSON reply is parsed into VideoParseInfo. The video at the
 * returned URL is downloaded into the temp directory, and a share dialog is then opened for that
 * file. The fileBaseName field is the shared state that links the download target to the dialog
 * data, so showShareDialog must run only after a download has set it.
 */
package com.my.peiyine.ui.tools;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.download.DownloadManager;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.ResourceUrlReporter;
import com.my.peiyine.bl.bizinterface.model.VideoParseInfo;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.dialog.AgreementDialog2;
import com.my.peiyine.dialog.BusyDialog;

import java.io.File;
import java.net.URL;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * Screen with one URL field and a parse button; all real work starts from parseVideo.
 */
public class RemoveWatermarkActivity extends BaseActivity {
    private TextView urlInput;
    /**
     * Name, without extension, of the last downloaded video, in the form mark_<seconds>; it stays
     * null until a parse yields a download URL.
     */
    String fileBaseName;

    private void initView() {
        applyImmersive(findViewById(R.id.head), true);
        TextView titleText = findViewById(R.id.title);
        titleText.setText(R.string.remove_watermark);

        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        urlInput = findViewById(R.id.tv_copy_url);

        findViewById(R.id.play_layout).setOnClickListener(this::onPlayLayoutClicked);

        // Tapping the field overwrites whatever it shows with ImageLoader.getDefaultUrl().
        urlInput.setOnClickListener(this::pasteClipboardUrl);
    }

    /**
     * 返回按钮点击处理
     */
    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * 将获取到的链接填入输入框
     */
    private void pasteClipboardUrl(View v) {
        urlInput.setText(ImageLoader.getDefaultUrl());
    }

    /**
     * 播放按钮点击处理
     */
    private void onPlayLayoutClicked(View v) {
        parseVideo();
    }
    private void readLaunchCount() {
        ((Integer) PrefsHelper.get(this, "RemoveWatermarkActivity", 0)).intValue();
    }
    /**
     * Builds the record handed to AgreementDialog2 under the "tools_video" tag; mixPcmFileName and
     * mp3worksName come from fileBaseName, so this must follow a download that set it.
     */
    private void showShareDialog() {
        TTSData data = new TTSData();
        data.mp3Purchased = true;
        data.isVip = true;
        data.rawPcmFileName = "去水印";
        // Same directory and name the download wrote to: fileBaseName mark_5432 gives
        // rootTmpDirPath() + "mark_5432.mp4".
        data.mixPcmFileName = StoragePaths.rootTmpDirPath() + fileBaseName+".mp4";
        data.title = TimeUtil.buildTitle();
        data.desc = getString(R.string.app_name) + "-专业配音服务软件";
        data.mp3worksName = fileBaseName+".mp4";
        data.lrcFileName = "mp4";
        data.text = "去水印";
        AgreementDialog2.showWithData(this, data,"tools_video");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_watermark);
        initView();
        readLaunchCount();
    }
    /**
     * Checks run in order: login, usage limit, URL presence, VIP status; only when all pass is the
     * URL reported for parsing.
     */
    public void parseVideo() {
        if (!UserSession.getInstance().isLoggedIn()) {
            CommonUtils.goLogin(this);
            return;
        }
        // Parsing proceeds only when checkWatermarkLimit returns false; on true the method ends
        // without showing loading.
        if (!CommonUtils.checkWatermarkLimit(this, this)) {
            // Loading is shown before the URL check, so each later early return dismisses it
            // first.
            showLoadingSimple("解析中...");
            // Empty field or still the placeholder text: fill in the default URL
            if (TextUtils.isEmpty(urlInput.getText().toString()) ||
                    "粘贴复制短视频链接".equals(urlInput.getText().toString())) {
                urlInput.setText(ImageLoader.getDefaultUrl());
                // The default URL may itself be empty; then there is nothing to parse and the user
                // is asked to set one.
                if (TextUtils.isEmpty(urlInput.getText())) {
                    dismissLoading();
                    Toast.makeText(RemoveWatermarkActivity.this, "请先设置视频地址", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Non-VIP users send no request: the loading view is closed and a BusyDialog is shown
            // instead.
            if (UserManager.getInstance().isVip()) {
                new ResourceUrlReporter(this).reportUrl(urlInput.getText().toString(),new StatusCallback() {
                    @Override
                    public void onFailed(String json) {
                        dismissLoading();
                        DebugLogger.logEvent("解析失败:" + json);
                        toast("解析失败:暂不支持此平台");
                    }

                    @Override
                    public void onSuccess(String json) {
                        if (TextUtils.isEmpty(json)) {
                            dismissLoading();
                            toast("去水印失败");
                            return;
                        }
                        // The counter grows on any non-empty reply, before the JSON is checked, so
                        // a stored 2 becomes 3 even if parsing then fails.
                        Integer launchCount = (Integer) PrefsHelper.get(MyApplication.getInstance(), "RemoveWatermark", 0);
                        PrefsHelper.put(MyApplication.getInstance(),"RemoveWatermark",launchCount + 1);

                        toast("去水印成功");
                        try {
                            Gson gson = new Gson();
                            // Malformed JSON throws here and falls to the catch below, which shows
                            // the same failure toast.
                            VideoParseInfo info = gson.fromJson(json,VideoParseInfo.class);
                            if (null != info && null != info.getData() && !TextUtils.isEmpty(info.getData().getUrl())) {
                                // Dividing by 1000 turns milliseconds into seconds, so 5,432,100
                                // ms becomes mark_5432.
                                fileBaseName = "mark_"+System.currentTimeMillis()/1000L;

                                // new URL throws MalformedURLException for a bad address, which
                                // the surrounding catch turns into the failure toast.
                                DownloadManager.getInstance().download(new URL(info.getData().getUrl()),
                                        StoragePaths.rootTmpDirPath(), fileBaseName+".mp4", new DownloadManager.DownloadListener() {
                                            @Override
                                            public void onDownloadSuccess(File file) {
                                                // runOnUiThread moves the dialog and loading changes
                                                // onto the main thread, whatever thread delivers the
                                                // callback.
                                                runOnUiThread(()->onVideoDownloaded(file));
                                            }
                                            private void onVideoDownloaded(File file){
                                                showShareDialog();
                                                dismissLoading();
                                            }
                                            @Override
                                            public void onDownloading(int i) {
                                            }

                                            @Override
                                            public void onDownloadFailed(Exception e) {
                                                DebugLogger.print("##############","onDownloadFailed  e=="+ e.getMessage());
                                                // A failed download leaves fileBaseName set, but no
                                                // share dialog is shown.
                                                dismissLoading();
                                                toast("下载失败");
                                                DebugLogger.logMessage(e.getMessage());
                                            }
                                        });
                            }else {
                                dismissLoading();
                                toast("去水印失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissLoading();
                            toast("去水印失败");
                        }
                    }
                    @Override
                    public void onFailed(String json, String errorInfo) {
                        // This overload only forwards the callback, the raw reply and the error
                        // text to ReportUtils.notifyFailed.
                        ReportUtils.notifyFailed(this,json,errorInfo);
                    }
                });
            }
            else {
                dismissLoading();
                new BusyDialog(this).show();
            }
        }
    }
}
