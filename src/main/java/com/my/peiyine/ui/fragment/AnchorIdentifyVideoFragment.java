/*
 * Lets a logged-in user pick an audio or video file, checks it against remotely configured size
 * and duration limits, and extracts its audio. The extracted audio is then sent, encrypted, to a
 * recognition endpoint, and the decrypted result opens a result screen. Control runs from onClick
 * to pickVideo, the picker, onActivityResult, and back to onClick. From there it goes through
 * processAudioFile, extractAudio, recognizeAudio and the handler. audioUrl is the state shared
 * between picking and processing, and must be set before recognition can start.
 */
package com.my.peiyine.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.model.AnchorIdentifyData;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.exportshare.RemoteShareExportManager;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.CryptoUtil;
import com.my.peiyine.cloud.file.BoundedThreadPool;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.ui.main.ShowIdentifyResultActivity;
import com.my.peiyine.ui.tools.AudioAndVideoSelectionActivity;
import com.my.utils.strings.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * Views are bound by ButterKnife in onCreateView, so the bound fields are only usable after that
 * call.
 */
public class AnchorIdentifyVideoFragment extends BaseFragment {
    @BindView(R.id.m_sure_second_ll)
    LinearLayout mSureSecondLl;
    @BindView(R.id.video_name_ll)
    LinearLayout videoNameLl;
    @BindView(R.id.video_tip_ll)
    LinearLayout videoTipLl;


    @BindView(R.id.m_video_ll)
    LinearLayout mVideoLl;
    @BindView(R.id.m_again_tv)
    TextView mAgainTv;
    @BindView(R.id.m_sure_tv)
    TextView mSureTv;
    @BindView(R.id.m_start_tv)
    TextView mStartTv;
    @BindView(R.id.m_name_tv)
    TextView mNameTv;

    /**
     * Location of the picked file, copied from the picker result; while it is empty, the start
     * buttons only show a toast.
     */
    String audioUrl;
    /**
     * Whole megabytes used only in the size-limit toast; integer division truncates, so a limit of
     * 104857599 bytes shows as 99.
     */
    long maxFileSizeMb;

    public static Fragment newInstance() {
        return new AnchorIdentifyVideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_anchor_identify_video, null);
        ButterKnife.bind(this, view);
        // Computed once here, so a later change to the remote size limit is not reflected in the
        // toast text.
        initMaxFileSize();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used when opening the audio/video picker
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // The picker returns a serialized Mp3Info under the key "data"; its title replaces the
            // tip row with the name row.
            Mp3Info mp3Info = (Mp3Info) data.getSerializableExtra("data");

            mNameTv.setText(mp3Info.getTitle());
            videoTipLl.setVisibility(View.GONE);
            videoNameLl.setVisibility(View.VISIBLE);

            audioUrl = mp3Info.getUrl();
        }

    }

    @OnClick(value = {R.id.m_again_tv, R.id.m_start_tv, R.id.m_sure_tv, R.id.video_name_ll, R.id.video_tip_ll})
    public void onClick(View view) {
        // Three views open the picker and two start recognition; both groups send a logged-out
        // user to login first.
        switch (view.getId()) {
            case R.id.video_name_ll:
            case R.id.video_tip_ll:
            case R.id.m_again_tv:
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(getActivity());
                    return;
                }

                // A second check through CommonUtils runs after the session check; the picker
                // opens only when it returns true.
                if (CommonUtils.checkLogin(requireActivity())) {
                    pickVideo();
                }


                break;
            case R.id.m_start_tv:
            case R.id.m_sure_tv:
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(getActivity());
                    return;
                }

                // This is the only path into processAudioFile, so nothing is processed until a
                // file has been picked.
                if (StringUtil.isNotEmpty(audioUrl)) {
                    processAudioFile(audioUrl);
                } else {
                    toast("未添加音视频文件");
                    return;
                }

                break;
        }
    }

    private void extractAudio(String format, String audioUrl) {
        // The output file is named "extract_", then the current time in whole seconds, then the
        // chosen extension, e.g. extract_<seconds>.mp3.
        RemoteShareExportManager.getInstance(getActivity()).fetchVoiceInfo(getActivity(), audioUrl, "extract_" + System.currentTimeMillis() / 1000 + "." + format, new StatusCallback() {
            @Override
            public void onSuccess(String audioUrl) {
                // The loading dialog stays up here, because recognition continues the same flow
                // and dismisses it itself.
                recognizeAudio(audioUrl);
            }

            @Override
            public void onFailed(String message) {
                dismissLoading();
                toast(message);
            }

            @Override
            public void onFailed(String reason, String reportContent) {
                // The two-argument failure only forwards to ReportUtils and leaves the loading
                // dialog to that handling.
                ReportUtils.notifyFailed(this, reason, reportContent);
            }
        });
    }

    private void recognizeAudio(String path) {
        // Runs on a pool thread because the OkHttp call below blocks with execute().
        BoundedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // Query carries a fresh timestamp on each call.
                String url = ApiClient.serverUrl() + "/tuiwen/tts/api/c=YOUR_CLIENT_ID&v=3.0&t=" + TimeUtil.getTimestamp() + "&a=YOUR_APP_ID";

                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("audioPath", path);

                // The JSON holds the command name, base info and the audio path; the whole string
                // is encrypted and sent as the body.
                JSONObject json = new JSONObject();
                json.put("cmd", "voiceRecognize");
                json.put("base", CommonUtils.buildBaseInfo());

                json.put("param", path);
                String message = json.toJSONString();


                String encryptString = CryptoUtil.encrypt(message, "YOUR_CLIENT_ID");

                DebugLogger.log(url);
                DebugLogger.log(message);


                MediaType json1 = MediaType.parse("application/json");
                RequestBody requestBody = RequestBody.create(json1, encryptString);
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.addHeader("Content-Type", "application/json; charset=utf-8");
                builder.post(requestBody);
                Request request = builder.build();

                try {
                    // A new client is built per call, with 180-second connect, read and write
                    // timeouts for long recognitions.
                    OkHttpClient.Builder builder1 = new OkHttpClient.Builder();
                    builder1.connectTimeout(180L, TimeUnit.SECONDS);
                    builder1.readTimeout(180L, TimeUnit.SECONDS);
                    builder1.writeTimeout(180L, TimeUnit.SECONDS);
                    builder1.connectionPool(new ConnectionPool(20, 5, TimeUnit.MINUTES));
                    Response response = builder1.build().newCall(request).execute();

                    // The body can be read only once, so the single string is reused for parsing
                    // and logging.
                    String result = response.body().string();
                    DebugLogger.log("result==" + result);

                    Gson gson = new Gson();
                    AnchorIdentifyData anchorIdentifyData = gson.fromJson(result, AnchorIdentifyData.class);
                    // Only a parsed response with code 200 counts as success; its data field is
                    // decrypted with the same key used for the request.
                    if (anchorIdentifyData != null && anchorIdentifyData.code == 200) {

                        String decryptString = CryptoUtil.decrypt(anchorIdentifyData.data, "YOUR_CLIENT_ID");
                        DebugLogger.log("decryptString==" + decryptString);


                        if (StringUtil.isNotEmpty(decryptString)) {
                            // The result goes to the handler with what 1000, which opens the
                            // result screen.
                            Message message1 = new Message();
                            message1.what = 1000;
                            message1.obj = decryptString;
                            handler.sendMessage(message1);
                        } else {
                            dismissLoading();
                            toast("识别错误，请重试！");
                        }
                    } else {
                        // For a non-200 reply, the data is still decrypted, but only for the log.
                        DebugLogger.log("decryptString22==" + (anchorIdentifyData != null
                                ? CryptoUtil.decrypt(anchorIdentifyData.data, "YOUR_CLIENT_ID") : null));

                        dismissLoading();
                        toast("识别错误，请重试！");
                    }


                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception hides the loading dialog without any toast.
                    dismissLoading();
                }
            }
        });
    }


    /**
     * The interceptor handles the storage-permission request; the picker opens only from
     * onGranted.
     */
    private void pickVideo() {
        XXPermissions permissionRequest = XXPermissions.with(requireActivity());
        permissionRequest.permission("android.permission.MANAGE_EXTERNAL_STORAGE");

        permissionRequest.interceptor(new ExternalStoragePermissionInterceptor());
        // Denial is left to the callback's default handling
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                MyApplication.getInstance().initUmeng();

                Intent intent = new Intent(requireActivity(), AudioAndVideoSelectionActivity.class);
                // Caps picked videos at 100 MiB, i.e. 100 * 1024 * 1024 = 104857600 bytes.
                intent.putExtra("videoSize", 100 * 1024 * 1024L);

                // Request code 1000 must match the check in onActivityResult.
                startActivityForResult(intent, 1000);
            }
        });

    }


    private void processAudioFile(String path) {
        // The file size in bytes is compared against the remote limit, and the toast shows that
        // limit as maxFileSizeMb.
        if (FileUtil.getFileSize(MyApplication.getInstance(), path) > RemoteConfig.getInstance().getExtractCopyFileSize()) {
            ToastUtil.show(getActivity(), "文件不能超过" + maxFileSizeMb + "M");
            return;
        }

        // The duration is checked against a separate remote limit after the size check passes.
        if (AudioPlayer.getDuration(path) > RemoteConfig.getInstance().getExtractCopyFileTime()) {
            ToastUtil.show(getActivity(), "文件太大了，无法进行提取，请更换链接!");
            return;
        }

        // Extraction starts only when checkCopyLimit returns false; otherwise nothing is shown
        // here.
        if (!CommonUtils.checkCopyLimit(getActivity(), this)) {
            showAlert("识别中...");

            // Only a "wav" suffix keeps wav output, e.g. "a.wav" gives wav, while "clip.mp4" or
            // "b.mp3" gives mp3.
            if (path.endsWith("wav")) {
                extractAudio("wav", path);
            } else {
                extractAudio("mp3", path);
            }
        }
    }


    // Opens the result screen once the recognition result arrives from the worker thread
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (message.what == 1000) {
                dismissLoading();
                // Loading is dismissed before the activity check, so the dialog closes even when
                // the fragment is detached.
                if (getActivity() == null) {
                    return false;
                }

                String str = (String) message.obj;
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShowIdentifyResultActivity.class);
                intent.putExtra("infoData", str);
                startActivity(intent);
                // After a result screen has been opened, the single confirm button is replaced by
                // the second row.
                mSureTv.setVisibility(View.GONE);
                mSureSecondLl.setVisibility(View.VISIBLE);
            }

            return false;
        }
    });


    private void initMaxFileSize() {
        // Divides by 1048576, so a 52428800-byte limit becomes 50.
        maxFileSizeMb = RemoteConfig.getInstance().getExtractCopyFileSize() / (1024 * 1024);
    }
}
