/*
 * Lets a logged-in user pick a local text or Word document, read its text on a background pool,
 * edit it in a field and hand it to the home screen. initViews finds the views and binds the click
 * handlers. The add and change buttons both go through pickTextFile, which checks the login, asks
 * for storage permission and opens the picker with request code 1000. onActivityResult takes the
 * picked file, swaps the add area for the info panel, reads the file off the main thread and posts
 * the text back into the field. submitText checks the text, posts refresh events on RxBus, stores
 * the text in preferences and opens HomeActivity.
 */
package com.my.peiyine.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.R;
import com.my.peiyine.action.Dispatchable;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.cloud.file.BoundedThreadPool;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.DocUtil;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.peiyine.ui.tools.TextWordSelectionActivity;

import java.util.List;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class ExtractCopyLocalFragment extends BaseFragment implements Dispatchable {
    private View rootView;

    private TextView supportTv;
    private RelativeLayout addMediaLayout;
    private RelativeLayout mediaInfoLayout;
    private TextView titleTv;
    private TextView durationTv;
    private ImageView anchorImg;
    private TextView artistTv;
    private TextView changeAudioTv;
    private EditText resultsEt;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in rootView because initViews and bindListeners find every child
        // through it, so it must be set before initViews runs.
        rootView = inflater.inflate(R.layout.fragment_extract_copy_tab_local, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        addMediaLayout = rootView.findViewById(R.id.add_media);
        supportTv = rootView.findViewById(R.id.support_tv);
        supportTv.setText("上传Txt/Word文件");

        mediaInfoLayout = rootView.findViewById(R.id.media_info);
        resultsEt = rootView.findViewById(R.id.results_et);

        titleTv = rootView.findViewById(R.id.tv_title);
        durationTv = rootView.findViewById(R.id.tv_duration);
        artistTv = rootView.findViewById(R.id.tv_artist);
        changeAudioTv = rootView.findViewById(R.id.change_audio);
        changeAudioTv.setText("更换文件");
        anchorImg = rootView.findViewById(R.id.anchor_img);
        // The cover image stays hidden for good, since onActivityResult sets its resource but
        // never makes it visible.
        anchorImg.setVisibility(View.GONE);
        bindListeners();

        // The info panel starts hidden; onActivityResult shows it and hides the add area once a
        // file comes back.
        mediaInfoLayout.setVisibility(View.GONE);
    }

    private void pickTextFile() {
        // A user who is not logged in is sent to login and no permission is asked for.
        if(UserSession.getInstance().isLoggedIn()) {
            XXPermissions request = XXPermissions.with(requireActivity());
            request.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
            request.interceptor(new ExternalStoragePermissionInterceptor());

            request.request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    MyApplication.getInstance().initUmeng();
                    Intent intent = new Intent(requireActivity(), TextWordSelectionActivity.class);
                    // Request code 1000 must match the check in onActivityResult, or the picked
                    // file is ignored.
                    startActivityForResult(intent, 1000);
                }
            });
        }else {
            CommonUtils.goLogin(getActivity());
        }
    }


    private void onAddMediaClick(View view) {
        pickTextFile();
    }

    /**
     * Picking again replaces the field's text once the new file has been read.
     */
    private void onChangeAudioClick(View view) {
        pickTextFile();
    }

    private void onUseCopyClick(View view) {
        submitText(resultsEt.getText().toString());
    }

    private void onDeleteClick(View view) {
        // Only the field is cleared; the info panel and title of the last file stay on screen.
        resultsEt.setText("");
    }

    private void bindListeners() {
        addMediaLayout.setOnClickListener(view -> onAddMediaClick(view));
        changeAudioTv.setOnClickListener(view -> onChangeAudioClick(view));
        rootView.findViewById(R.id.use_this_copy).setOnClickListener(view -> onUseCopyClick(view));
        rootView.findViewById(R.id.delete_tv).setOnClickListener(view -> onDeleteClick(view));
    }

    public static Fragment newInstance(int type) {
        return new ExtractCopyLocalFragment();
    }

    private void submitText(String text) {
        // Empty text and text over 20000 characters are rejected with a toast and nothing is
        // posted; for example, 20000 characters pass and 20001 fail.
        if(TextUtils.isEmpty(text)) {
            toast("无效文案");
            return;
        }
        if (text.length() > 20000) {
            toast("字数大于20000！");
            return;
        }

        // Two refresh events with index 0 are posted, one tagged home_index and one tts_index.
        RefreshEvent refreshEvent = new RefreshEvent("home_index");
        refreshEvent.index = 0;
        RxBus.get().post("refresh", refreshEvent);

        RefreshEvent refreshEvent1 = new RefreshEvent("tts_index");
        refreshEvent1.index = 0;
        RxBus.get().post("refresh", refreshEvent1);

        Intent intent = new Intent(getActivity(), HomeActivity.class);
        // The text reaches HomeActivity through preferences under key "cache", not through the
        // intent; it is saved before the txtInput event is posted and before the activity starts.
        PrefsHelper.save(requireActivity(), "cache", text);
        RxBus.get().post("refresh", new RefreshEvent("txtInput"));
        startActivity(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1000 with RESULT_OK and non-null data is handled, so a cancelled pick
        // leaves the screen unchanged.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // This loading alert is closed by dismissLoading in the runnable posted after the
                // read.
                showAlert("解析中...");
                // The picker returns the chosen file as an Mp3Info under "data"; its title fills
                // titleTv and its url is handed to the readers below.
                final Mp3Info mp3Info = (Mp3Info) data.getSerializableExtra("data");
                Gson gson = new Gson();
                DebugLogger.log(gson.toJson(mp3Info));
                titleTv.setText(mp3Info.getTitle());
                anchorImg.setImageResource(R.mipmap.icon_defult_music);
                mediaInfoLayout.setVisibility(View.VISIBLE);
                addMediaLayout.setVisibility(View.GONE);

                // Read the picked file off the main thread, then show its text.
                BoundedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String body;
                        // The url's ending picks the reader: ".txt" goes to readText, ".doc" to
                        // readDoc and any other ending to readDocx.
                        if(mp3Info.getUrl().endsWith(".txt")){
                            body = FileUtil.readText(mp3Info.getUrl());
                        }else if(mp3Info.getUrl().endsWith(".doc")){
                            body = DocUtil.readDoc(mp3Info.getUrl());
                        }else {
                            body = DocUtil.readDocx(mp3Info.getUrl());
                        }
                        DebugLogger.log(body);
                        String finalBody = body;
                        // Views must be touched on the main thread, so the field update and
                        // dismissLoading go through post instead of running on the pool thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                resultsEt.setText(finalBody);
                                dismissLoading();
                            }
                        });
                    }
                });
            }
        }
    }
}
