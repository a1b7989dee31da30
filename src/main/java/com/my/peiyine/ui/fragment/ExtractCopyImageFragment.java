/*
 * Lets the user get text from an image and send it on to the home screen. Tapping the add or
 * preview area, when logged in and the OCR check passes, opens a bottom sheet offering album or
 * camera, and each option asks for a permission first. The album path may show a tip dialog once
 * non-members use up their free picks, then starts the picker with request code 66, and
 * onActivityResult passes the first chosen file to CropActivity. A "refresh" bus event with action
 * "update_audio" fills the preview and the text box, and confirming saves the text under "cache",
 * posts bus events and opens HomeActivity.
 */
package com.my.peiyine.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.base.ui.BottomDialog;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.dialog.PhotoTipDialog;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.ui.main.CropActivity;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.peiyine.ui.tools.CameraActivity2;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * 从图片提取文案
 */
public class ExtractCopyImageFragment extends BaseFragment {

    /**
     * Result text box; its contents are what the confirm button sends on.
     */
    @BindView(R.id.m_result_et)
    EditText mResultEt;
    @BindView(R.id.m_choice_iv)
    ImageView mChoiceIv;
    /**
     * mChoiceLl shows the picked image and mAddLl the empty placeholder; onRefresh swaps their
     * visibility once an image arrives.
     */
    @BindView(R.id.m_choice_ll)
    LinearLayout mChoiceLl;
    @BindView(R.id.m_add_ll)
    LinearLayout mAddLl;

    /**
     * Text from the last confirm, cut to at most 20000 characters.
     */
    String inputText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_extract_copy_image, null);
        // Registering here is what lets onRefresh receive "refresh" events; onDestroy undoes it.
        RxBus.get().register(this);
        ButterKnife.bind(this, _view);
        return _view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("refresh")
            }
    )
    public void onRefresh(RefreshEvent event) {
        // Only the "update_audio" action is handled; other actions on the same tag are ignored.
        if (event.action.equals("update_audio")) {
            Mp3Info audio = event.getMp3Info();
            // Only an "image" target updates the preview; the text box is refilled from the
            // "cache2" preference either way, with an empty default.
            if ("image".equals(event.getTarget())) {
                ImageLoader imageLoader = ImageLoader.with(getActivity());
                imageLoader.reset();
                imageLoader.load(audio.getUrl());
                imageLoader.into(mChoiceIv);
                mChoiceLl.setVisibility(View.VISIBLE);
                mAddLl.setVisibility(View.GONE);
            }
            String result = (String) PrefsHelper.get(requireActivity(), "cache2", "");
            mResultEt.setText(result);
        }
    }

    @OnClick({R.id.m_sure_tv, R.id.m_add_ll, R.id.m_clear_txt_ll, R.id.m_choice_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_sure_tv:
                inputText = mResultEt.getText().toString();
                if (StringUtil.isEmpty(inputText)) {
                    ToastUtil.show(getActivity(), "无效文案");
                    return;
                }
                // Long text is cut, not rejected: 25000 characters show the toast, keep the first
                // 20000, and sending carries on.
                if (inputText.length() > 20000) {
                    ToastUtil.show(getActivity(), "字数大于20000");
                    inputText = inputText.substring(0, 20000);
                }

                // Both index events are posted with index 0 before the text is saved and the home
                // screen is opened.
                RefreshEvent homeEvent = new RefreshEvent<>("home_index");
                homeEvent.index = 0;
                RxBus.get().post("refresh", homeEvent);

                RefreshEvent ttsEvent = new RefreshEvent<>("tts_index");
                ttsEvent.index = 0;
                RxBus.get().post("refresh", ttsEvent);

                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // The text is written under "cache" before the "txtInput" event is posted, so a
                // subscriber that reads that key on the event sees the new value.
                PrefsHelper.put(getActivity(), "cache",
                        inputText);
                RxBus.get().post("refresh",
                        new RefreshEvent<>("txtInput"));
                startActivity(intent);
                break;
            case R.id.m_add_ll:
            // Both the empty placeholder and the existing preview reopen the chooser, so a picked
            // image can be replaced.
            case R.id.m_choice_ll:
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(getActivity());
                    return;
                }

                // Stops silently when the OCR check returns false, and no sheet is shown.
                if (!CommonUtils.checkOcrInited()) return;

                PrefsHelper.put(requireActivity(), "refuse_camera", true);
                // 显示底部弹窗
                showImageDialog();
                break;
            case R.id.m_clear_txt_ll:
                mResultEt.setText("");
                break;

        }
    }

    /**
     * selectedMedia and imagePath are set in onActivityResult; imageDialog holds the latest sheet
     * and is replaced on each showImageDialog call.
     */
    ArrayList<Media> selectedMedia;
    String imagePath;
    BottomDialog.BottomDialogBuilder<BottomDialog.BottomDialogBuilder<?>> imageDialog;


    private void showImageDialog() {
        // A new builder is made on each call instead of reusing the previous sheet.
        imageDialog = new BottomDialog.BottomDialogBuilder<>(requireContext());
        imageDialog.setLayout(R.layout.dialog_select_image)
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(R.style.BottomAnimStyle)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setOnClickListener(R.id.iv_close, (dialog, view) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }).setOnClickListener(R.id.tv_album_addition, (dialog, view) -> {
                    requestAlbumPermission(dialog, view);
                }).setOnClickListener(R.id.tv_photo_add, (dialog, view) -> {
                    requestCameraPermission(dialog, view);
                }).show();
    }

    private void requestAlbumPermission(BottomDialog dialog, View view) {
        // 存储权限
        XXPermissions build = XXPermissions.with(requireActivity());
        build.permission(Permission.MANAGE_EXTERNAL_STORAGE);
        build.interceptor(new ExternalStoragePermissionInterceptor());
        build.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                MyApplication.getInstance().initUmeng();

                boolean isMember = UserManager.getInstance().isMember();
                boolean isTrial = UserManager.getInstance().isTrial();
                int freeTime = SettingsStore.getInstance().getFreeNum();// 次数
                int limitTime = RemoteConfig.getInstance().getTakePictureFreeTime();
                // Tip dialog gate: with a limit of 3, a user who is neither member nor on trial
                // and has used 3 picks sees PhotoTipDialog, and the picker opens only when its
                // callback fires. Members, trial users, or a freeTime of 2 go straight to the
                // picker.
                if (!isMember && !isTrial && (freeTime >= limitTime)) {
                    PhotoTipDialog dialog = new PhotoTipDialog(requireActivity());
                    dialog.setCallback(new IntCallback() {
                        @Override
                        public void onCode(int code) {
                            // 选择图片
                            pickImage(freeTime);
                        }
                    });
                    dialog.show();
                } else {
                    // 选择图片
                    pickImage(freeTime);
                }

            // Here dialog is the bottom sheet parameter, because the tip dialog is out of scope,
            // so the sheet closes whether or not the tip is shown.
            if (dialog != null) dialog.dismiss();

            }
        });
    }

    private void requestCameraPermission(BottomDialog dialog, View view) {
        // 相机权限
        XXPermissions build = XXPermissions.with(this);
        build.permission(Permission.CAMERA);
        build.interceptor(new ExternalStoragePermissionInterceptor());
        build.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // The OCR check runs again after the grant, and if it fails the sheet stays open.
                if (!CommonUtils.checkOcrInited()) return;

                PrefsHelper.put(requireActivity(), "refuse_camera", true);
                // 启动相机扫描
                Intent intent = new Intent();
                intent.setClass(getActivity(), CameraActivity2.class);
                startActivity(intent);

            if (dialog != null) dialog.dismiss();

            }
        });
    }

    /**
     * The counter goes up when the picker is launched, not when an image is chosen: a freeTime of
     * 2 stores 3 even if the user cancels.
     */
    private void pickImage(int freeTime) {
        Intent intent = new Intent();
        intent.setClass(requireActivity(), PickerActivity.class);
        intent.putExtra("select_mode", 100);
        intent.putExtra("max_select_count", 1);
        // Request code 66 is what onActivityResult matches to handle the reply.
        startActivityForResult(intent, 66);
        SettingsStore.getInstance().setFreeNum(freeTime + 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 66:
                // A null intent shows the error toast; a non-null intent with an empty list does
                // nothing.
                if (data != null) {
                    selectedMedia = data.getParcelableArrayListExtra("select_result");// 获取选择的文件列表
                    if (selectedMedia.size() > 0) {
                        // max_select_count is 1, so only the first entry is used, and its path is
                        // passed to CropActivity.
                        Media mediaResult = selectedMedia.get(0);
                        imagePath = mediaResult.path;
                        Intent intent = new Intent();
                        intent.setClass(requireActivity(), CropActivity.class);
                        intent.putExtra("imagePath", imagePath);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.show(requireActivity(), "视频文件出错，请重新选择文件！");
                }
                break;
        }
    }
}
