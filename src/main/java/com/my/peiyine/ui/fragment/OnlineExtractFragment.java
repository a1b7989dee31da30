/*
 * Lets a logged-in user paste a short-video share link and get its spoken text back. A click first
 * looks the link up in a history stored in SharedPreferences under "LINK_DATA". On a miss,
 * parseUrl resolves the link through ResourceUrlReporter, downloads the media to a temp file to
 * check its size and duration against RemoteConfig limits, then hands the URL to TextExtractor.
 * The extractor's callback saves the link and text to history and shows the text through the
 * handler. The cacheHit flag gates repeat clicks, and the result can be forwarded to HomeActivity
 * through RxBus events plus a prefs entry.
 */
package com.my.peiyine.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.AvatarHelper.TextExtractor;
import com.my.peiyine.R;
import com.my.peiyine.action.Dispatchable;
import com.my.peiyine.action.HandlerHelper;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.ResourceUrlReporter;
import com.my.peiyine.bl.bizinterface.model.VideoParseInfo;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.peiyine.bl.exportshare.ExportShareManager;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.IntStringListener;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.utils.strings.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class OnlineExtractFragment extends BaseFragment implements Dispatchable {

    /**
     * Built in initViews; its listener treats result type 2 as extracted text and types 3 or 4 as
     * messages to toast.
     */
    TextExtractor extractor;

    private EditText urlEdit;
    private EditText resultEdit;
    private TextView notesView;
    private View rootView;

    /**
     * Set once the current link has been answered from history or a parse has started; cleared by
     * any edit of the link and by each branch of parseUrl.
     */
    boolean cacheHit = false;
    /**
     * Captured at click time and later used as the history key when the extraction result arrives,
     * even if the field text has changed since.
     */
    String url;
    String content;
    /**
     * Snapshot of the stored history taken on each click; saveLinkHistory appends to this snapshot
     * rather than rereading prefs.
     */
    private String linkHistoryJson = "[]";

    private void clearUrl(View view) {
        urlEdit.setText("");
    }

    private void onTtsPlayClick(View view) {
        if (!UserSession.getInstance().isLoggedIn()) {
            CommonUtils.goLogin(getActivity());
            return;
        }
        url = urlEdit.getText().toString();
        // History is reloaded on every click so entries saved by earlier extractions are found.
        linkHistoryJson = (String) PrefsHelper.get(getActivity(), "LINK_DATA", "[]");
        if (StringUtil.isEmpty(url)) {
            ToastUtil.show(getActivity(), "视频分享链接解析失败");
            return;
        }
        if (CommonUtils.checkLogin(requireActivity())) {
            // When cacheHit is already true, the last content is redisplayed without any lookup or
            // request.
            if (!cacheHit) {
                try {
                    // 将字符串转换为JSONArray对象
                    JSONArray jsonArray = new JSONArray(linkHistoryJson);

                    // 查找与当前链接相同的历史记录
                    JSONObject hitObject = null;
                    // Linear scan with trimmed comparison, first match wins; for example a typed "
                    // abc " matches a stored "abc".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // getString throws on an entry without "link", which jumps to the catch
                        // and abandons the whole lookup.
                        String link = object.getString("link");
                        if (urlEdit.getText().toString().trim().equals(link.trim())) {
                            hitObject = object;
                            break;
                        }
                    }
                    if (hitObject != null) {
                        cacheHit = true;
                        content = hitObject.getString("content");
                        resultEdit.setText(content);
                    } else {
                        // cacheHit is set before parsing, so clicks made while the request runs
                        // only redisplay content.
                        if (!cacheHit) {
                            cacheHit = true;
                            parseUrl();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                resultEdit.setText(content);
            }
        }
    }

    public static Fragment newInstance(int i) {
        return new OnlineExtractFragment();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        urlEdit = rootView.findViewById(R.id.url_et);
        resultEdit = rootView.findViewById(R.id.results_et);
        notesView = rootView.findViewById(R.id.notes_tv2);
        rootView.findViewById(R.id.url_et_delete_tv).setOnClickListener(view -> clearUrl(view));
        rootView.findViewById(R.id.delete_tv).setOnClickListener(view -> clearResult(view));

        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit invalidates the previous answer, so the next click searches history
                // again.
                cacheHit = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rootView.findViewById(R.id.tts_play_btn).setOnClickListener(view -> onTtsPlayClick(view));
        rootView.findViewById(R.id.use_this_copy).setOnClickListener(view -> onUseCopyClick(view));

        extractor = new TextExtractor(getActivity(), new IntStringListener() {
            @Override
            public void onResult(int type, String content) {
                // Loading is dismissed for every result type, including ones that are not handled
                // below.
                dismissLoading();
                if (type == 2) {
                    // Counts successful extractions in prefs, starting from 0 when the key is
                    // absent.
                    Integer userExtractionScore = (Integer) PrefsHelper.get(getActivity(), "RemoveCopyExtraction", 0);
                    PrefsHelper.put(getActivity(), "RemoveCopyExtraction", userExtractionScore + 1);
                    saveLinkHistory(url, content);
                    OnlineExtractFragment.this.content = content;
                    // The text is shown through the handler rather than set directly here.
                    handler.sendEmptyMessage(1000);
                } else if (type == 3 || type == 4) {
                    toast(content);
                }
            }
        });

        // Both limits are shown truncated to whole units: 52,428,800 bytes gives 50 M and 300,000
        // ms gives 5 minutes.
        long size = RemoteConfig.getInstance().getExtractCopyFileSize() / (1024 * 1024);
        long time = RemoteConfig.getInstance().getExtractCopyFileTime() / (60 * 1000);
        notesView.setText("1.本工具均可用于短视频链接/音视频等文件，提取解说旁白\n2.提取文案的音视频大小需小于" + size + "M,时长需小于" + time + "分钟\n3.不支持图文链接");
    }

    /**
     * Created with the looper of the thread that constructs the fragment; message 1000 pushes the
     * content field into the result box.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                resultEdit.setText(content);
            }
            return false;
        }
    });

    /**
     * Rejects empty text and text over 20000 characters; exactly 20000 passes, 20001 is refused.
     */
    private void sendTextToHome(String content) {
        if (TextUtils.isEmpty(content)) {
            toast("无效文案");
            return;
        }
        if (content.length() > 20000) {
            toast("字数大于20000！");
            return;
        }

        // Two index events are posted first, then the text is stored under "cache" before the
        // "txtInput" event, so receivers of that event can read it from prefs.
        RefreshEvent<String> refreshEvent = new RefreshEvent<>("home_index");
        refreshEvent.index = 0;
        RxBus.get().post("refresh", refreshEvent);

        refreshEvent = new RefreshEvent<>("tts_index");
        refreshEvent.index = 0;
        RxBus.get().post("refresh", refreshEvent);

        Intent intent = new Intent(getActivity(), HomeActivity.class);
        PrefsHelper.put(getActivity(), "cache", content);
        RxBus.get().post("refresh", new RefreshEvent<>("txtInput"));
        startActivity(intent);
    }

    private void clearResult(View view) {
        this.resultEdit.setText("");
    }

    private void parseUrl() {
        // An empty field or one still holding the hint text is replaced with ImageLoader's default
        // URL; if that is empty too, parsing stops.
        if (TextUtils.isEmpty(urlEdit.getText().toString()) || "粘贴复制短视频链接".equals(urlEdit.getText().toString())) {
            urlEdit.setText(ImageLoader.getDefaultUrl());
            if (TextUtils.isEmpty(urlEdit.getText())) {
                toast("请先设置视频地址");
                return;
            }
        }

        // When the copy limit check returns true, parsing stops and cacheHit is cleared so the
        // user can click again.
        if (CommonUtils.checkCopyLimit(getActivity(), this)) {
            cacheHit = false;
            return;
        }
        showAlert("解析中...");
        new ResourceUrlReporter(requireActivity()).reportUrl(urlEdit.getText().toString(), new StatusCallback() {
            @Override
            public void onSuccess(String info) {
                try {
                    Gson gson = new Gson();
                    // A null parse result is skipped silently; a null getData() throws into the
                    // catch below, which clears state.
                    VideoParseInfo videoParseInfo = gson.fromJson(info, VideoParseInfo.class);
                    if (videoParseInfo != null) {
                        // Every run downloads to the same fixed temp file, overwriting the
                        // previous one.
                        ExportShareManager.getInstance().downloadAndShare(videoParseInfo.getData().getUrl(), StoragePaths.tmpDirPath(), "extract.mp4", new BaseShareExportVoiceDataManage.ExportCallback() {
                            @Override
                            public void onSuccess() {
                                long fileSize = FileUtil.getFileSize(getActivity(), StoragePaths.tmpDirPath() + "extract.mp4");
                                long duration = AudioPlayer.getDuration(StoragePaths.tmpDirPath() + "extract.mp4");
                                // Raw values are compared: size in bytes first, then duration, so
                                // an oversized file is reported before a long one.
                                if (fileSize > RemoteConfig.getInstance().getExtractCopyFileSize()) {
                                    cacheHit = false;
                                    dismissLoading();
                                    toast("文件过大，无法进行提取，请更换链接");
                                } else if (duration > RemoteConfig.getInstance().getExtractCopyFileTime()) {
                                    cacheHit = false;
                                    dismissLoading();
                                    toast("文件太大了，无法进行提取，请更换链接!");
                                } else {
                                    cacheHit = false;
                                    // Extraction receives the remote URL, not the downloaded file,
                                    // which serves only for the limit checks.
                                    extractor.extract(videoParseInfo.getData().getUrl(), false);
                                }
                            }

                            @Override
                            public void onError(String info) {
                                cacheHit = false;
                                dismissLoading();
                                toast("下载失败:info = " + info);
                            }
                        });
                    }
                } catch (Exception e) {
                    cacheHit = false;
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String info) {
                cacheHit = false;
                dismissLoading();
                toast("解析失败:" + info);
            }

            @Override
            public void onFailed(String code, String msg) {
                // 交由回调的默认实现处理
                cacheHit = false;
                // The failure goes to ReportUtils with this callback; loading is not dismissed on
                // this path.
                ReportUtils.notifyFailed(this, code, msg);
            }
        });
    }

    private void onUseCopyClick(View view) {
        if (CommonUtils.checkLogin(requireActivity())) {
            // The box is read at click time, so any edits the user made to the result are what
            // gets sent.
            String content = this.resultEdit.getText().toString();
            sendTextToHome(content);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters are not applied from a
        // container.
        rootView = inflater.inflate(R.layout.fragment_extract_copy_tab_online, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * All four Dispatchable methods delegate to HandlerHelper keyed on this fragment.
     */
    @Override
    public boolean post(Runnable action) {
        return HandlerHelper.post(this, action);
    }

    @Override
    public boolean postAtTime(Runnable runnable, long delayMillis) {
        return HandlerHelper.postAtTime(this, runnable, delayMillis);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return HandlerHelper.postDelayed(this, runnable, delayMillis);
    }

    @Override
    public void removeCallbacks() {
        HandlerHelper.removeCallbacks(this);
    }

    private void saveLinkHistory(String url, String content) {
        // The history cap comes from RemoteConfig.
        int maxOfHistory = RemoteConfig.getInstance().getRecognizerNumbers();
        try {
            // 将字符串转换为JSONArray对象
            JSONArray jsonArray = new JSONArray(linkHistoryJson);
            JSONObject newLinkObject = new JSONObject();
            newLinkObject.put("link", url);
            newLinkObject.put("content", content);
            jsonArray.put(newLinkObject);
            // Oldest entries are dropped from the front until the cap holds; with cap 3 and three
            // stored links, adding a fourth removes index 0 once, and a cap of 0 empties the
            // array.
            while (jsonArray.length() > maxOfHistory) {
                jsonArray.remove(0);
            }
            // Overwrites the whole stored history with the trimmed array.
            PrefsHelper.put(getActivity(), "LINK_DATA", jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
