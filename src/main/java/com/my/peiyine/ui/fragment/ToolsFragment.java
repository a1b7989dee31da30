/*
 * Builds the toolbox screen, with four grids of tool tiles and two shortcut images, and sends each
 * tap to the screen for that tool. Each grid is filled from its own list of ToolsBean entries. The
 * numeric id of an entry, not the tile's position, decides what opens: a click handler looks the
 * id up by position in the same list and passes it to openTool. openTool drops rapid repeat taps
 * and, for every id except 16, asks for storage access first. startToolActivity then switches on
 * the id, and some tools need a login or membership check before they open. A remote flag, read
 * when the fragment is created and again when the page becomes visible, decides whether the
 * watermark-removal tile is included; when it turns on, all grids are rebuilt.
 */
package com.my.peiyine.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.model.ToolsBean;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.dialog.BusyDialog;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.ui.adapter.ToolsAdapter;
import com.my.peiyine.ui.real.RealActivity;
import com.my.peiyine.ui.tools.AudioCutActivity;
import com.my.peiyine.ui.tools.AudioExtractActivity;
import com.my.peiyine.ui.tools.AudioFaceActivity;
import com.my.peiyine.ui.tools.AudioFormatActivity;
import com.my.peiyine.ui.tools.AudioMergeActivity;
import com.my.peiyine.ui.tools.AudioMixActivity;
import com.my.peiyine.ui.tools.AudioShortenPauseActivity;
import com.my.peiyine.ui.tools.AudioToneActivity;
import com.my.peiyine.ui.tools.AudioVolumeActivity;
import com.my.peiyine.ui.tools.CameraActivity;
import com.my.peiyine.ui.tools.ExtractAudioActivity;
import com.my.peiyine.ui.tools.ExtractCopyActivity;
import com.my.peiyine.ui.tools.ModifyMD5Activity;
import com.my.peiyine.ui.tools.PicToTxtActivity;
import com.my.peiyine.ui.tools.RemoveWatermarkActivity;
import com.my.peiyine.ui.tools.RttActivity;
import com.my.peiyine.ui.tools.TranslateActivity;
import com.my.peiyine.ui.tts.MultiDubbingActivity;
import com.my.peiyine.ui.tts.RecordActivity;

import java.util.ArrayList;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/**
 * 工具箱页面
 */
public class ToolsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once in onCreate and returned unchanged by onCreateView, so every view lookup in
     * setupTools runs against this same tree.
     */
    private View rootView;

    /**
     * Read from remote config when the fragment is constructed. While it stays false,
     * setUserVisibleHint reads it again. The shown code never sets it back to false, so the extra
     * tile can be added but is never removed.
     */
    private boolean isVip = RemoteConfig.getInstance().isDeWatermark();

    private ImageView backButton;
    private TextView titleText;

    private RecyclerView popularRecycler;
    //用于显示热门工具的recycler,并展示
    private ToolsAdapter popularAdapter;
    //用于显示热门适配器

    private RecyclerView audioRecycler;
    private RecyclerView videoRecycler;
    private RecyclerView speechRecycler;
    private RecyclerView toTextRecycler;


    /**
     * These four final lists are reused: setupTools clears and refills them, and the click
     * handlers index into them by adapter position. The order of the add calls is therefore the
     * order of the tiles.
     */
    private final List<ToolsBean> audioTools = new ArrayList<>();
    private final List<ToolsBean> copyTools = new ArrayList<>();
    private final List<ToolsBean> speechTools = new ArrayList<>();
    private final List<ToolsBean> textTools = new ArrayList<>();

    /**
     * Each call to setupTools replaces these with fresh adapter instances bound to the refilled
     * lists.
     */
    private ToolsAdapter audioAdapter;
    private ToolsAdapter videoAdapter;
    private ToolsAdapter speechAdapter;
    private ToolsAdapter textAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated here instead of in onCreateView, with the activity's view pager
        // as parent only for layout parameters, since attach is false. This must happen before
        // setupTools, which looks up its views inside rootView.
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        ViewGroup parent = getActivity().findViewById(R.id.viewpager);
        rootView = layoutInflater.inflate(R.layout.fragment_tools, parent, false);
        setupImmersionBarDefault(rootView.findViewById(R.id.head));
        backButton = rootView.findViewById(R.id.back);
        titleText = rootView.findViewById(R.id.title);
        backButton.setVisibility(View.GONE);//不显示返回键
        titleText.setText("工具箱");

        rootView.findViewById(R.id.back).setVisibility(View.GONE);
        // setupTools calls requireContext, which succeeds here because a fragment is attached
        // before onCreate runs.
        setupTools();
    }//再这个oncreate中，先进行界面布局，创建工具RV的适配器。

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater,
        @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the tree built in onCreate instead of inflating a new one; inflater and
        // container are not used.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change from false to true triggers a rebuild. For example, if the flag is false
        // at construction and true the next time the tab is shown, isVip becomes true and
        // setupTools runs again, now adding id 11 to the second grid. Later visits skip the remote
        // read entirely.
        if (isVisibleToUser) {
            if (!isVip) {
                isVip = RemoteConfig.getInstance().isDeWatermark();
                if (isVip) {
                    setupTools();
                }
            }
        }
    }

    /**
     * Runs from onCreate and possibly again from setUserVisibleHint. Each run clears and refills
     * the lists, then binds new adapters and a new four-column GridLayoutManager to every grid.
     */
    public void setupTools() {
        audioTools.clear();
        copyTools.clear();

        View liveActionDubbingIv = rootView.findViewById(R.id.live_action_dubbing_iv);
        liveActionDubbingIv.setOnClickListener(this);
        View dialogDubbingIv = rootView.findViewById(R.id.dialog_dubbing_iv);
        dialogDubbingIv.setOnClickListener(this);
        //此处两个控件，点击后，跳转至指定模块

        popularRecycler = rootView.findViewById(R.id.popular_rv);
        audioRecycler = rootView.findViewById(R.id.audio_rv);
        videoRecycler = rootView.findViewById(R.id.video_rv);
        speechRecycler = rootView.findViewById(R.id.to_speech_rv);
        toTextRecycler = rootView.findViewById(R.id.to_text_rv);
        RecyclerView notityRecycler = rootView.findViewById(R.id.recommend_rv);

        popularRecycler.setAdapter(popularAdapter);
        popularRecycler.setLayoutManager(
            new GridLayoutManager(requireContext(), 4));

        audioTools.clear();
        // The first constructor argument is the id that startToolActivity switches on, and ids do
        // not follow tile order. In this grid, position 0 is id 3 (audio cut), position 6 is id 22
        // and position 7 is id 1 (translation).
        audioTools.add(new ToolsBean(3, R.mipmap.menu_cut, "音频剪辑", null));
        audioTools.add(
            new ToolsBean(4, R.mipmap.menu_concat, "音频拼接", null));
        audioTools.add(
            new ToolsBean(5, R.mipmap.menu_audio_changer, "音频变声",
                null));
        audioTools.add(
            new ToolsBean(6, R.mipmap.menu_volume, "音量调整", null));
        audioTools.add(
            new ToolsBean(7, R.mipmap.menu_add_background_sound, "混合音频",
                null));
        audioTools.add(
            new ToolsBean(8, R.mipmap.menu_format, "格式转换", null));
        audioTools.add(new ToolsBean(22,
            R.mipmap.menu_shorten_pause, "缩短停顿", null));
        audioTools.add(new ToolsBean(1,
            R.mipmap.menu_voice_translation, "语音翻译", null));
        audioTools.add(new ToolsBean(2, R.mipmap.menu_recorder, "录音机",
            null));

        audioAdapter = new ToolsAdapter(requireContext());
        audioAdapter.setData(audioTools);
        // The lambda routes to onAudioToolClick, which reads audioTools by position; parent and
        // view are passed along but not used.
        audioAdapter.setOnItemClickListener(
            (parent, view, position) -> onAudioToolClick(parent, view, position));
        audioRecycler.setAdapter(audioAdapter);
        audioRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        //映射音频适配器

        copyTools.clear();
        copyTools.add(
            new ToolsBean(9, R.mipmap.menu_audio_extract_copy,
                "文案提取", null));
        copyTools.add(
            new ToolsBean(10, R.mipmap.menu_audio_md5_change, "MD5修改", null));
        // This conditional tile shifts later positions. Without the flag the list holds ids 9, 10
        // and 12, so position 2 opens id 12 (AudioFaceActivity). With the flag it holds 9, 10, 11
        // and 12, so position 2 opens id 11 (RemoveWatermarkActivity). The lookup stays correct
        // because the handler reads the same list.
        if (isVip) {
            copyTools.add(
                new ToolsBean(11, R.mipmap.menu_audio_remove_watermark,
                    "去除水印", null));
        }
        // This is the only entry in the four lists with a non-null fourth argument.
        copyTools.add(
            new ToolsBean(12, R.mipmap.menu_audio_triple_cover, "三联封面",
                "免费"));

        videoAdapter = new ToolsAdapter(requireContext());
        // This adapter shows copyTools and is mounted on videoRecycler.
        videoAdapter.setData(copyTools);
        videoAdapter.setOnItemClickListener(
            (parent, view, position) -> onCopyToolClick(parent, view, position));
        videoRecycler.setAdapter(videoAdapter);
        videoRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        //映射视频适配器

        speechTools.clear();
        // Speech grid ids are 14, 15 and 16. Id 16 takes its own path in openTool, skipping the
        // storage request.
        speechTools.add(new ToolsBean(14,
            R.mipmap.menu_video_to_voice, "视频转语音", null));
        speechTools.add(
            new ToolsBean(15, R.mipmap.menu_picture_to_voice, "图片转语音", null));
        speechTools.add(
            new ToolsBean(16, R.mipmap.menu_take_pictures, "拍照取字", null));

        speechAdapter = new ToolsAdapter(requireContext());
        speechAdapter.setData(speechTools);
        speechAdapter.setOnItemClickListener(
            (parent, view, position) -> onSpeechToolClick(parent, view, position));
        speechRecycler.setAdapter(speechAdapter);
        speechRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        //映射语音适配器

        textTools.clear();
        // Text grid ids are 18 to 21, each handled by its own case in startToolActivity.
        textTools.add(new ToolsBean(18,
            R.mipmap.menu_recording_to_text, "录音转文字", null));
        textTools.add(new ToolsBean(19, R.mipmap.menu_audio_to_text,
            "音频转文字", null));
        textTools.add(new ToolsBean(20, R.mipmap.menu_video_to_text,
            "视频转文字", null));
        textTools.add(
            new ToolsBean(21, R.mipmap.menu_picture_to_text, "图片转文字",
                null));

        textAdapter = new ToolsAdapter(requireContext());
        textAdapter.setData(textTools);
        textAdapter.setOnItemClickListener(
            ((parent, view, position) -> onTextToolClick(parent, view, position)));
        toTextRecycler.setAdapter(textAdapter);
        toTextRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 4));
    }

    /**
     * The position comes from the adapter and indexes audioTools directly. This relies on the
     * adapter showing exactly that list, in that order.
     */
    private void onAudioToolClick(RecyclerView parent, View view, int position) {
        openTool(audioTools.get(position).getId());
    }

    private void onCopyToolClick(RecyclerView parent, View view, int position) {
        openTool(copyTools.get(position).getId());
    }

    private void onSpeechToolClick(RecyclerView parent, View view, int position) {
        openTool(speechTools.get(position).getId());
    }

    private void onTextToolClick(RecyclerView parent, View view, int position) {
        openTool(textTools.get(position).getId());
    }

    /**
     * Taps that CommonUtils.isFastClick(600) flags are dropped before any permission prompt or
     * launch, so a double tap opens at most one screen.
     */
    private void openTool(int toolId) {
        if (CommonUtils.isFastClick(600)) {
            return;
        }//防止误触
        // Id 16 skips the storage request here because its branch in startToolActivity asks for
        // camera permission instead.
        if (toolId == 16) {
            startToolActivity(toolId);
        } else {
            // For every other id, storage management permission is requested through XXPermissions
            // with the custom interceptor. Only onGranted is overridden, so the Umeng setup and
            // the launch happen only after access is granted.
            XXPermissions permissionManager = XXPermissions.with(requireActivity());
            permissionManager.permission(Permission.MANAGE_EXTERNAL_STORAGE);
            permissionManager.interceptor(
                new ExternalStoragePermissionInterceptor());
            permissionManager.request(
                new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Called on every grant, before the tool screen is started.
                        MyApplication.getInstance().initUmeng();
                        startToolActivity(toolId);
                    }
                });//先自定义请求拦截，成功后再启动
        }//对读写权限进行请求

    }

    /**
     * Maps an id to its screen. Ids arrive from openTool (list ids, after permission) and from
     * onClick (id 0). Some cases use the target's static launch helper, others build an Intent
     * directly. A return inside a case ends the method without launching anything.
     */
    private void startToolActivity(int toolId) {
        switch (toolId) {
            case 3: {
                AudioCutActivity.launch(getActivity());
                break;
            }
            case 4: {
                Intent intent = new Intent(getActivity(), AudioMergeActivity.class);
                startActivity(intent);
                break;
            }
            case 6: {
                AudioVolumeActivity.launch(getActivity());
                break;
            }
            case 7: {
                AudioMixActivity.launch(getActivity());
                break;
            }
            case 8: {
                AudioFormatActivity.launch(getActivity());
                break;
            }
            case 5: {
                AudioToneActivity.launch(getActivity());
                break;
            }
            case 9: {
                Intent intent = new Intent(getActivity(), ExtractCopyActivity.class);
                startActivity(intent);
                break;
            }
            case 10: {
                Intent intent = new Intent(getActivity(), ModifyMD5Activity.class);
                startActivity(intent);
                break;
            }
            case 11: {
                Intent intent = new Intent(getActivity(), RemoveWatermarkActivity.class);
                startActivity(intent);
                break;
            }
            case 12: {
                Intent intent = new Intent(getActivity(), AudioFaceActivity.class);
                startActivity(intent);
                break;
            }
            // Id 13 shares the handler of id 14; none of the four lists built in setupTools
            // contains 13.
            case 13:
            case 14: {
                AudioExtractActivity.launch(getActivity());
                break;
            }
            case 15: {
                // This gate is shared by ids 15, 16 and 21. A user who is not logged in is sent to
                // login. A logged-in user who is neither VIP nor member sees a BusyDialog instead
                // of the tool.
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(requireActivity());
                    return;
                }
                if (UserManager.getInstance().isVipUser() || UserManager.getInstance()
                    .isMember()) {
                    // If OCR is not initialised, the tap is ignored with no message.
                    if (!CommonUtils.isOcrInited()) {
                        return;
                    }
                    Intent intent = new Intent();
                    /* 指定intent要启动的类 */
                    intent.setClass(getActivity(), PicToTxtActivity.class);
                    // Ids 15 and 21 open the same PicToTxtActivity. They differ only in the type
                    // extra ("mp3" here, "txt" for 21), and id 21 also writes the refuse_camera
                    // preference.
                    intent.putExtra("type", "mp3");
                    // A fresh output file path from FileUtil.createOutputFile is passed on each
                    // launch.
                    intent.putExtra("outputFilePath",
                        FileUtil.createOutputFile(getActivity()).getAbsolutePath());
                    startActivity(intent);
                } else {
                    BusyDialog busyDialog = new BusyDialog(getActivity());
                    busyDialog.show();
                }
                break;
            }
            case 16: {
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(requireActivity());
                    return;
                }
                if (UserManager.getInstance().isVipUser() || UserManager.getInstance()
                    .isMember()) {
                    // Camera permission is requested only after the login and membership checks
                    // pass, so a non-member never sees the camera prompt.
                    requestCameraPermission();
                } else {
                    BusyDialog busyDialog = new BusyDialog(getActivity());
                    busyDialog.show();
                }
                //不同的权限和条件，请求至指定Activity

                break;
            }
            case 2: {
                // The recorder (id 2) needs a login only, with no membership check.
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(requireActivity());
                    return;
                }
                Intent intent = new Intent(requireActivity(), RecordActivity.class);
                startActivity(intent);
                break;
            }
            case 20: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ExtractAudioActivity.class);
                // Ids 19 and 20 share ExtractAudioActivity and differ only in the type extra:
                // "video" here, "mp3" for 19.
                intent.putExtra("type", "video");
                startActivity(intent);
                break;
            }
            case 22: {
                Intent intent = new Intent();
                intent.setClass(requireActivity(), AudioShortenPauseActivity.class);
                startActivity(intent);
                break;
            }
            case 19: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ExtractAudioActivity.class);
                intent.putExtra("type", "mp3");
                startActivity(intent);
                break;
            }
            case 18: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RttActivity.class);
                startActivity(intent);
                break;
                //STT录音转文字
            }
            case 21: {
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(requireActivity());
                    return;
                }
                if (UserManager.getInstance().isVipUser() || UserManager.getInstance()
                    .isMember()) {
                    if (!CommonUtils.isOcrInited()) {
                        return;
                    }
                    PrefsHelper.put(getActivity(), "refuse_camera", Boolean.TRUE);
                    Intent intent = new Intent();
                    /* 指定intent要启动的类 */
                    intent.setClass(getActivity(), PicToTxtActivity.class);
                    intent.putExtra("type", "txt");
                    intent.putExtra("outputFilePath",
                        FileUtil.createOutputFile(getActivity()).getAbsolutePath());
                    startActivity(intent);
                } else {
                    BusyDialog busyDialog = new BusyDialog(getActivity());
                    busyDialog.show();
                }
                break;
            }

            case 1: {
                Intent intent = new Intent(requireActivity(), TranslateActivity.class);
                startActivity(intent);
                break;
            }

            // Id 0 is in no list. Only the dialog dubbing shortcut in onClick produces it, so it
            // bypasses openTool's debounce and storage request.
            case 0: {
                Intent intent = new Intent(requireActivity(), MultiDubbingActivity.class);
                startActivity(intent);
                break;
            }

            // An id with no case does nothing. Every id added in setupTools has a case above.
            default:
                break;
        }
    }

    //请求拍照权限
    private void requestCameraPermission() {
        // Reached only from id 16, once the login and membership checks pass. It uses the same
        // interceptor as the storage request.
        XXPermissions permissionManager = XXPermissions.with(requireContext());
        permissionManager.permission(Permission.CAMERA);
        permissionManager.interceptor(new ExternalStoragePermissionInterceptor());
        permissionManager.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // OCR readiness is checked only after the grant, so if OCR is not ready the grant
                // ends with nothing opened.
                if (!CommonUtils.isOcrInited()) {
                    return;
                }
                PrefsHelper.put(requireActivity(), "refuse_camera", Boolean.TRUE);
                Intent intent = new Intent();
                intent.setClass(getActivity(), CameraActivity.class);
                intent.putExtra("outputFilePath",
                    FileUtil.createOutputFile(getActivity()).getAbsolutePath());
                // CameraActivity receives the output file path and a contentType of "general" as
                // its extras.
                intent.putExtra("contentType", "general");
                startActivity(intent);
            }
        });
    }

    /**
     * Handles the two shortcut images registered in setupTools. Neither goes through openTool, so
     * neither is debounced or asks for storage access. The live-action shortcut starts
     * RealActivity directly, with no login check in this fragment.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.dialog_dubbing_iv) {
            startToolActivity(0);//两个捷径，进入指定activity
        } else if (id == R.id.live_action_dubbing_iv) {
            intent = new Intent(requireActivity(), RealActivity.class);
            startActivity(intent);
        }
    }
}
