/*
 * Lets a logged-in user pick an audio or video file and turns it into editable text, reusing a
 * saved transcript when the same file path was processed before. A picked video goes through
 * extractAudio, which writes a temporary mp3 with ffmpeg, while an "update_audio" bus event hands
 * over a ready file directly; both paths set linkUrl, reload the history JSON from preferences and
 * post message 1000. The handler looks linkUrl up in that history and either shows the stored text
 * or calls parseLink, whose extractor callback saves the cleaned text and posts message 2000 to
 * show it. The fields linkUrl, cachedLinksJson and resultText carry state between these steps, so
 * each must be set before the message that reads it is sent.
 */
package com.my.peiyine.ui.tools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.thread.EventThread;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.my.peiyine.AvatarHelper;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.IntStringListener;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.dialog.BusyDialog;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.media.scan.MusicScanner;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class ExtractAudioActivity extends BaseActivity {
    /**
     * Picker result list; only its first item is used.
     */
    ArrayList<Media> selectedMedia;
    @BindView(R.id.m_time_tv)
    TextView mTimeTv;
    @BindView(R.id.m_name_tv)
    TextView mNameTv;
    @BindView(R.id.m_add_ll)
    LinearLayout mAddLl;
    @BindView(R.id.m_choice_ll)
    LinearLayout mChoiceLl;
    @BindView(R.id.m_tip_tv)
    TextView mTipTv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_result_et)
    EditText mResultEt;
    private Unbinder unbinder;
    /**
     * Whole megabytes derived in initView; used only in the size-limit toast text.
     */
    long maxFileSizeMb;
    AvatarHelper.TextExtractor presenter;
    String inputText;
    String mediaType;
    String selectedPath;// 选中的媒体文件路径

    /**
     * Converts the whole file, from 0 to its full duration, into one fixed temp path, so each run
     * overwrites the last; on code 0 the title comes from the source path but url and duration
     * from the temp mp3, and other codes do nothing here.
     */
    private void extractAudio(String path) {
        String tmpMp3File = StoragePaths.rootTmpDirPath() + "temp.mp3";
        FfmpgeCMD.extractAudioSegment(path, tmpMp3File, 0, AudioPlayer.getDuration(path), new FfmpgeCMD.FfmpegProgressListener() {
            @Override
            public void onResult(int code, long position) {
                if (code == 0) {
                    Mp3Info info = new Mp3Info();
                    info.setTitle(FileUtil.getFileName(path));
                    info.setUrl(tmpMp3File);
                    info.setDuration(AudioPlayer.getDuration(tmpMp3File));
                    dismissLoading();
                    // ButterKnife nulls bound views on unbind, so a result arriving after
                    // onDestroy skips the UI updates.
                    if (mNameTv != null) {
                        mNameTv.setText(info.getTitle());
                        mTimeTv.setText("时长：" + MusicScanner.formatDuration((int) info.getDuration()));
                        mChoiceLl.setVisibility(View.VISIBLE);
                        mAddLl.setVisibility(View.GONE);
                    }

                     // The handler reads this snapshot, and linkUrl was already set to the source
                     // path in onActivityResult, so the cache key is the original file, not
                     // temp.mp3.
                     cachedLinksJson = (String) PrefsHelper.get(ExtractAudioActivity.this, "audioLinkData", "[]");
                    handler.sendEmptyMessage(1000);
                }
            }

            @Override
            public void onProgress(int position) {
            }
        });
    }

    /**
     * Three guards run in order and any one aborts: byte size against the remote size limit,
     * duration against the remote time limit, then a true return from checkCopyLimit.
     */
    private void parseLink(String linkUrl) {
        // 检查文件大小限制
        if (FileUtil.getFileSize(MyApplication.getInstance(), linkUrl) > RemoteConfig.getInstance().getExtractCopyFileSize()) {
            ToastUtil.show(this, "文件不能超过" + maxFileSizeMb + "M");
            return;
        }
        // 检查文件时长限制
        if (AudioPlayer.getDuration(linkUrl) > RemoteConfig.getInstance().getExtractCopyFileTime()) {
            ToastUtil.show(this, "文件太大了，无法进行提取，请更换链接!");
            return;
        }
        if (CommonUtils.checkCopyLimit(this,this)) {
            return;
        }

        showLoadingSimple("解析中...");
        // Stored so the extractor callback can save the history entry under this path.
        this.linkUrl = linkUrl;
        presenter.extract(linkUrl, true);
    }

    /**
     * Appends a link/content pair to the cachedLinksJson snapshot, not a fresh read of
     * preferences, then drops the oldest entries from the front; with a limit of 10 and 10
     * entries, the append makes 11 and index 0 is removed. Equal links are not merged, and a parse
     * error is printed and leaves the saved history unchanged.
     */
    private void saveLinkHistory(String linkUrl, String resultText) {
        // Overwrites the static default of 10 on every save.
        maxHistoryCount =RemoteConfig.getInstance().getRecognizerNumbers();
        try {
            JSONArray arr = new JSONArray(cachedLinksJson);
            JSONObject entry = new JSONObject();
            entry.put("link", linkUrl);
            entry.put("content", resultText);
            arr.put(entry);
            while (arr.length() > maxHistoryCount) arr.remove(0);
            PrefsHelper.put(this, "audioLinkData", arr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after ButterKnife.bind because it writes the bound title and tip views; the value
     * "mp3" selects audio labels and any other value selects video labels.
     */
    protected void initView() {
        RxBus.get().register(this);
        mediaType = getIntent().getStringExtra("type");
        applyImmersiveTop(findViewById(R.id.title_layout));
        if (mediaType.equals("mp3")) {
            mTitleTv.setText("音频转文字");
            mTipTv.setText("添加音频");
        } else {
            mTitleTv.setText("视频转文字");
            mTipTv.setText("添加视频");
        }
        // Code 2 carries the recognized text and codes 3 and 4 carry a message to toast; every
        // code first dismisses the loading dialog.
        presenter = new AvatarHelper.TextExtractor(this, new IntStringListener() {
            @Override
            public void onResult(int code, String data) {
                dismissLoading();
                if (code == 2) {
                    // 清除 [ 和 ] 之间的内容
                    String cleanedData = data;
                    if (!TextUtils.isEmpty(data)) {
                        // Removes bracketed runs with at least one character inside, so
                        // "[00:01]hi[x]" becomes "hi" while "[]" stays.
                        cleanedData = data.replaceAll("\\[[^\\]]+\\]", "");
                    }
                    // A per-device counter kept in preferences, incremented once per successful
                    // extraction.
                    Integer value = (Integer) PrefsHelper.get(ExtractAudioActivity.this, "RemoveCopyExtraction", 0);
                    value++;
                    PrefsHelper.put(ExtractAudioActivity.this, "RemoveCopyExtraction", value);
                    saveLinkHistory(linkUrl, cleanedData);
                    // Set before message 2000 because the handler displays this field.
                    resultText = cleanedData;
                    handler.sendEmptyMessage(2000);
                } else if (code == 3) {
                    toast(data);
                } else if (code == 4) {
                    toast(data);
                }
            }
        });
        // Integer division truncates, so 157286400 bytes gives 150 and 1.5 MB gives 1.
        maxFileSizeMb =RemoteConfig.getInstance().getExtractCopyFileSize() / (1024 * 1024);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLogger.log("requestCode = " + requestCode + ";resultCode = " + resultCode + ";data = " + data);
        // 66 is the request code passed when the video picker is launched below.
        if (requestCode == 66 && data != null) {
            selectedMedia = data.getParcelableArrayListExtra("select_result");
            if (selectedMedia.size() > 0) {
                selectedPath = selectedMedia.get(0).path;
                // The source path becomes the cache key for the lookup in message 1000.
                linkUrl = selectedPath;
                extractAudio(selectedPath);
            }
        }
    }

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_add_ll:
            case R.id.m_choice_ll:
                // Login is checked first; only then does isBusy decide between opening a picker
                // and showing BusyDialog.
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(this);
                } else {

                    if (UserManager.getInstance().isBusy()) {
                        if (mediaType.equals("mp3")) {
                            // 音频，走本地逻辑
                            Intent intent2 = new Intent(this, AddMediaActivity.class);
                            intent2.putExtra("type", "mp3");
                            // 100 * 1024 * 1024 = 104857600 bytes; the audio screen is started
                            // without awaiting a result here.
                            intent2.putExtra("videoSize", 100 * 1024 * 1024L);
                            startActivity(intent2);
                        } else {
                            // 跳转 PickerActivity
                            Intent intent = new Intent();
                            intent.setClass(this, PickerActivity.class);
                            // 设置选择模式
                            intent.putExtra("select_mode", 102);
                            // 限制最多选择1个文件
                            intent.putExtra("max_select_count", 1);
                            // 限制单个文件最大100M
                            intent.putExtra("max_select_size", 100 * 1024 * 1024L);
                            startActivityForResult(intent, 66);
                        }
                    } else {
                        BusyDialog busyDialog = new BusyDialog(this);
                        busyDialog.show();
                    }
                }
                break;
            case R.id.m_sure_tv:
                // Empty text stops here; text over 20000 characters is cut to its first 20000
                // after the toast.
                inputText = mResultEt.getText().toString();
                if (StringUtil.isEmpty(inputText)) {
                    ToastUtil.show(this, "无效文案");
                    return;
                }
                if (inputText.length() > 20000) {
                    ToastUtil.show(this, "字数大于20000！");
                    inputText = inputText.substring(0, 20000);
                }

                // This activity is itself registered for "refresh", but its onRefresh ignores
                // these actions.
                RefreshEvent refreshEvent = new RefreshEvent<>("home_index");
                refreshEvent.index = 0;
                RxBus.get().post("refresh", refreshEvent);

                RefreshEvent refreshEvent2 = new RefreshEvent<>("tts_index");
                refreshEvent2.index = 0;
                RxBus.get().post("refresh", refreshEvent2);

                Intent intent = new Intent(this, HomeActivity.class);
                // Written before the "txtInput" event is posted, so subscribers reading "cache"
                // find the new text.
                PrefsHelper.put(this, "cache", inputText);
                RxBus.get().post("refresh", new RefreshEvent<>("txtInput"));
                startActivity(intent);
                break;
            case R.id.m_clear_txt_ll:
                mResultEt.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_mp3);
        unbinder = ButterKnife.bind(this);
        initView();
    }

    /**
     * Pairs with the register in initView and the bind in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        unbinder.unbind();
    }

    @Subscribe(tags = {
            @Tag("refresh")
    }, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        // Only "update_audio" is handled, and within it only type "video"; the local mediaType
        // hides the field of the same name.
        switch (event.action) {
            case "update_audio":
                Mp3Info mp3Info = event.getMp3Info();
                String mediaType = event.getType();
                if (mediaType.equals("video")) {
                    mNameTv.setText(mp3Info.getTitle());
                    mTimeTv.setText("时长：" + MusicScanner.formatDuration((int) mp3Info.getDuration()));
                    mChoiceLl.setVisibility(View.VISIBLE);
                    mAddLl.setVisibility(View.GONE);
                    // The event's url replaces linkUrl and enters the same cache lookup as
                    // extractAudio, without running ffmpeg.
                    linkUrl = mp3Info.getUrl();

                    cachedLinksJson = (String) PrefsHelper.get(ExtractAudioActivity.this, "audioLinkData", "[]");
                    handler.sendEmptyMessage(1000);
                }
                break;
        }
    }

    /**
     * Shared across instances and reset from remote config in saveLinkHistory.
     */
    private static int maxHistoryCount = 10;
    String cachedLinksJson = "[]";
    String linkUrl;

    String resultText;
    /**
     * Built during construction with no Looper argument, so it uses the creating thread's looper;
     * 1000 runs the cache lookup and 2000 shows the result.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    try {
                        JSONArray cachedArr = new JSONArray(cachedLinksJson);
                        JSONObject hitObj = null;
                        for (int i = 0; i < cachedArr.length(); i++) {
                            JSONObject obj = cachedArr.getJSONObject(i);
                            String link = obj.getString("link");
                            // Both sides are trimmed and the first, oldest matching entry wins.
                            if (linkUrl.trim().equals(link.trim())) {
                                hitObj = obj;
                                break;
                            }
                        }
                        if (hitObj != null) {
                            String content = hitObj.getString("content");
                            String displayText = content;
                            mResultEt.setText(displayText);
                        } else {
                            // 缓存未命中，解析链接
                            parseLink(linkUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2000:
                    // Skips writing text into a screen that is already closing.
                    if (isFinishing()) {
                        return false;
                    }
                    String displayText = resultText;
                    mResultEt.setText(displayText);
                    break;
            }
            return false;
        }
    });
}
