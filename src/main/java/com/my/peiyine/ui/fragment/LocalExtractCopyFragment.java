/*
 * Lets a logged-in user pick a local audio or video file, check it against remotely configured
 * size and duration limits, and turn its speech into editable text. A click on add or change media
 * asks for storage permission and opens the picker for request 1000, and onActivityResult shows
 * the file's details, stores its link in currentLink and loads the saved history. It then posts
 * handler message 1000, which shows cached text for a known link or starts a new extraction. A
 * successful extraction is saved to the history and shown through message 2000, and "use this
 * copy" hands the text to HomeActivity through preferences and RxBus events.
 */
package com.my.peiyine.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.R;
import com.my.peiyine.AvatarHelper.TextExtractor;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.callback.listener.IntStringListener;
import SharedPrefs.Keeper.MessageUtils.TimeFormatter;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.support.ToastCapable;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.peiyine.ui.tools.AudioAndVideoSelectionActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class LocalExtractCopyFragment extends BaseFragment implements ToastCapable {
    private View rootView;
    /**
     * Static, so all instances share it; saveExtractHistory overwrites it with the remote count on
     * every save, so 10 only holds until the first save.
     */
    private static int maxRecordCount = 10;

    // UI控件
    private RelativeLayout addMediaLayout;// 添加媒体
    private RelativeLayout mediaInfoLayout;// 音视频文案信息
    private EditText resultEdit;// 结果展示
    private TextView titleTv, durationTv, artistTv, changeAudioTv, notesTv;// 音视频文案信息
    private ImageView anchorImg;// 音视频文案信息

    TextExtractor textExtractor;
    long maxFileSizeMb;
    /**
     * Link of the most recent pick; the handler and the extractor callback both read it when they
     * run, not when extraction started.
     */
    String currentLink;
    String extractedText;
    private String cacheKey = "audioLinkData";
    /**
     * Snapshot of the saved history, reloaded from preferences on each pick and read by both the
     * handler lookup and saveExtractHistory.
     */
    String historyJson = "[]";
    /**
     * Made without an explicit Looper, so it uses the looper of the thread that creates the
     * fragment; returning false lets Handler's own handleMessage run too.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            int whatType = msg.what;
            if (whatType == 1000) {// 判断是否已缓存
                try {
                    JSONArray array = new JSONArray(historyJson);
                    JSONObject hitObj = null;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String link = obj.getString("link");
                        // Both sides are trimmed, and the loop stops at the first match, so for
                        // duplicate links the oldest stored entry wins.
                        if (currentLink.trim().equals(link.trim())) {
                            hitObj = obj;
                            break;
                        }
                    }
                    // A cache hit shows the saved text with no upload and no use of the copy
                    // limit.
                    if (hitObj != null) {// 已经缓存过
                        String cachedContent = hitObj.getString("content");
                        resultEdit.setText(cachedContent);
                    } else {
                        // 没有缓存，才开始提取
                        startExtractIfValid(currentLink);
                    }
                } catch (Exception e) {
                    // A bad history string is only logged, so neither cached text nor a new
                    // extraction follows.
                    e.printStackTrace();
                }
            } else if (whatType == 2000) {// 提取成功
                resultEdit.setText(extractedText);// UI正常显示
            }
            return false;
        }
    });


    /**
     * 初始化ui
     */
    private void initView() {
        addMediaLayout = rootView.findViewById(R.id.add_media);
        mediaInfoLayout = rootView.findViewById(R.id.media_info);
        resultEdit = rootView.findViewById(R.id.results_et);

        titleTv = rootView.findViewById(R.id.tv_title);
        durationTv = rootView.findViewById(R.id.tv_duration);
        artistTv = rootView.findViewById(R.id.tv_artist);
        changeAudioTv = rootView.findViewById(R.id.change_audio);// 切换
        anchorImg = rootView.findViewById(R.id.anchor_img);// 封面
        notesTv = rootView.findViewById(R.id.notes_tv2);

        initListeners();
        // Hidden until a file has been picked.
        mediaInfoLayout.setVisibility(View.GONE);
        textExtractor = new TextExtractor(getActivity(), new IntStringListener() {
            @Override
            public void onResult(int code, String msg) {
                // Runs for every result code and closes the "上传中..." alert opened in
                // startExtractIfValid.
                dismissLoading();

                // Code 2 means success; codes 3 and 4 show their message, and any other code only
                // closes the alert.
                if (code == 2) {
                    if (!TextUtils.isEmpty(msg)) {
                        // Removes every bracketed segment, e.g. "[bgm]hello[0.5] world" becomes
                        // "hello world"; "[]" is kept because the class needs one or more
                        // characters.
                        msg = msg.replaceAll("\\[[^\\]]+\\]", "");
                    }
                    // Counts successful extractions and starts at 0; the cast needs the stored
                    // value to be an Integer.
                    Integer removeCopyExtraction = (Integer) PrefsHelper.get(getActivity(), "RemoveCopyExtraction", 0);
                    PrefsHelper.put(getActivity(), "RemoveCopyExtraction", removeCopyExtraction + 1);

                    String currentAudioLink = currentLink;
                    saveExtractHistory(currentAudioLink, msg);
                    extractedText = msg;
                    handler.sendEmptyMessage(2000);
                } else if (code == 3 || code == 4) {
                    toast(msg);
                }
            }
        });
        // Integer division, e.g. 52428800 bytes gives 50, and 1.5 MB would show as 1.
        maxFileSizeMb = RemoteConfig.getInstance().getExtractCopyFileSize() / (1024 * 1024);
        // Milliseconds to whole minutes, e.g. 300000 gives 5.
        long maxExtractCopyFileTimeMinute = RemoteConfig.getInstance().getExtractCopyFileTime() / (1000 * 60);
        notesTv.setText("1.本工具均可用于短视频链接/音视频等文件，提取解说旁白\n2.提取文案的音视频大小需小于" + maxFileSizeMb + "M,时长需小于" + maxExtractCopyFileTimeMinute + "分钟");
    }

    /**
     * position is not used.
     */
    public static Fragment newInstance(int position) {
        LocalExtractCopyFragment fragment = new LocalExtractCopyFragment();
        return fragment;
    }

    /**
     * 清空文案
     */
    private void clearInput(View view) {
        // Takes a View only so it can serve as a click-listener method reference.
        resultEdit.setText("");
    }

    /**
     * 校验文件大小与时长后开始提取文案
     */
    private void startExtractIfValid(String link) {
        long fileSize = FileUtil.getFileSize(MyApplication.getInstance(), link);
        // Compared in raw bytes, while the toast shows the truncated megabyte figure.
        if (fileSize > RemoteConfig.getInstance().getExtractCopyFileSize()) {
            ToastUtil.show(getActivity(), "文件不能超过" + maxFileSizeMb + "M");
            return;
        }

        long fileTime = AudioPlayer.getDuration(link);
        // Compared with the config value in the unit that initView converts to minutes by dividing
        // by 60000.
        if (fileTime > RemoteConfig.getInstance().getExtractCopyFileTime()) {
            ToastUtil.show(getActivity(), "文件太大了，无法进行提取，请更换链接!");
            return;
        }

        // true means the copy limit is reached, so nothing is uploaded.
        boolean checkCopy = CommonUtils.checkCopyLimit(getActivity(), this);
        if (checkCopy) {
            return;
        }

        showAlert("上传中...");
        // The result comes back in the listener set up in initView.
        textExtractor.extract(link, true);
    }

    /**
     * 分别给对应控件添加点击事件
     */
    private void initListeners() {
        addMediaLayout.setOnClickListener(this::onAddMediaClick);
        changeAudioTv.setOnClickListener(this::onChangeAudioClick);
        rootView.findViewById(R.id.use_this_copy).setOnClickListener(this::onUseCopyClick);
        rootView.findViewById(R.id.delete_tv).setOnClickListener(this::clearInput);
    }

    /**
     * 添加媒体
     */
    private void onAddMediaClick(View view) {
        if (!UserSession.getInstance().isLoggedIn()) {
            CommonUtils.goLogin(getActivity());
            return;
        }
        // Storage permission is only requested once both login checks pass.
        if (CommonUtils.checkLogin(requireActivity())) {
            requestStoragePermission();
        }
    }

    /**
     * 切换媒体
     */
    private void onChangeAudioClick(View view) {
        // Unlike add media, this relies on checkLogin alone.
        if (CommonUtils.checkLogin(requireActivity())) {
            requestStoragePermission();
        }
    }

    /**
     * 使用文案：保存到cache并跳转首页
     */
    private void onUseCopyClick(View view) {
        if (CommonUtils.checkLogin(requireActivity())) {
            // Sends whatever the edit box holds, including the user's own edits.
            openHomeWithText(resultEdit.getText().toString());
        }
    }

    private void openHomeWithText(String txt) {
        if (TextUtils.isEmpty(txt)) {
            toast("无效文案");
            return;
        } else if (txt.length() > 20000) {
            toast("字数大于20000！");
            return;
        }

        // Two "refresh" events reset the home and TTS indices to 0 before the text is handed over.
        RefreshEvent event = new RefreshEvent<>("home_index");
        event.index = 0;
        RxBus.get().post("refresh", event);

        event = new RefreshEvent<>("tts_index");
        event.index = 0;
        RxBus.get().post("refresh", event);

        // 跳转到 HomeActivity
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        // Written before the "txtInput" event is posted, so a subscriber that reads "cache" on
        // that event gets the new text.
        PrefsHelper.put(getActivity(), "cache", txt);
        RxBus.get().post("refresh", new RefreshEvent<>("txtInput"));
        startActivity(intent);
    }


    /**
     * 保存本地提取文案记录
     *
     * @param currentLink 当前链接
     * @param msg         文案
     */
    private void saveExtractHistory(String currentLink, String msg) {
        // Reread on every save, so a changed remote count applies at once.
        maxRecordCount = RemoteConfig.getInstance().getRecognizerNumbers();
        try {
            JSONArray array = new JSONArray(historyJson);
            JSONObject newObj = new JSONObject();
            newObj.put("link", currentLink);
            newObj.put("content", msg);
            // New entries go to the end, and duplicate links are not merged.
            array.put(newObj);

            // 限制最大记录数
            while (array.length() > maxRecordCount) {
                array.remove(0);
            }

            // 保存
            PrefsHelper.put(getActivity(), cacheKey, array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态申请存储权限
     */
    private void requestStoragePermission() {
        XXPermissions.with(requireActivity())
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .interceptor(new ExternalStoragePermissionInterceptor())
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        // Application-level initialisation runs only after permission is granted.
                        MyApplication.getInstance().initUmeng();
                        // 启动选择页面
                        Intent intent = new Intent(requireActivity(), AudioAndVideoSelectionActivity.class);
                        // 传递数据大小
                        intent.putExtra("videoSize", RemoteConfig.getInstance().getExtractCopyFileSize());
                        // 1000 is the request code matched in onActivityResult, unrelated to
                        // handler message 1000.
                        startActivityForResult(intent, 1000);
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        // Denial gets only the interface's default handling.
                        OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                    }
                });
    }

    /**
     * 获取活动结果：选择文件、解析音视频，提取文案
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        携带的结果数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored; on RESULT_OK, data is read without
        // a null check.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            Mp3Info info = (Mp3Info) data.getSerializableExtra("data");
            titleTv.setText(info.getTitle());
            artistTv.setText("主播：" + info.getArtist());
            // The duration is cast to int before formatting.
            durationTv.setText("时长：" + TimeFormatter.formatTime((int) info.getDuration()));
            anchorImg.setImageResource(R.mipmap.icon_defult_music);// 默认logo
            mediaInfoLayout.setVisibility(View.VISIBLE);
            addMediaLayout.setVisibility(View.GONE);

            // 全局变量更新
            currentLink = info.getUrl();
            // Reloaded on each pick so the lookup sees entries saved after earlier extractions.
            historyJson = (String) PrefsHelper.get(getActivity(), cacheKey, "[]");
            // The cache lookup runs as a queued handler message rather than inline.
            handler.sendEmptyMessage(1000);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be set before initView, which finds every view through it; with a null
        // parent, the root's XML layout params are not applied.
        rootView = inflater.inflate(R.layout.fragment_extract_copy_tab_local, null);
        initView();
        return rootView;
    }
}
