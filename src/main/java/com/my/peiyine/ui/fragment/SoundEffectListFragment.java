/*
 * Lists the sound effects of one type and downloads the one the user taps. newInstance stores the
 * type in the arguments. onCreateView builds the RecyclerView and adapter around the soundEffects
 * list, registers the fragment with DownloadManage, and only then asks SoundEffectRepository to
 * refill that list. A tap requests storage permission and starts, resumes or completes a
 * DownloadTask. Download progress appears as an alert, and a finished task is posted on RxBus
 * before the host activity closes.
 */
package com.my.peiyine.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.PlaybackManager.EventMessage.SoundEffectRepository;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.R;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.model.SoundEffectBean;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.ui.adapter.SoundEffectAdapter;

import java.util.ArrayList;
import java.util.List;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class SoundEffectListFragment extends BaseFragment
        implements DownloadManage.DownloadListener
{
    /**
     * Handed to the adapter and refilled in place by the repository callback; no code here assigns
     * it a new list.
     */
    List<SoundEffectBean> soundEffects = new ArrayList<>();
    SoundEffectAdapter adapter;
    private View rootView;
    String type;
    private RecyclerView recyclerView;

    private void loadSoundEffects() {
        // Needs arguments holding a "type" entry, as newInstance supplies.
        type = getArguments().getString("type");

        SoundEffectRepository.getInstance().load(type,
                new SoundEffectRepository.SoundEffectCallback() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(List<SoundEffectBean> result) {
                        // Clearing and refilling keeps the same list object. The null check covers
                        // a result arriving before initRecyclerView has made the adapter. A failed
                        // load leaves the current contents as they were.
                        soundEffects.clear();
                        soundEffects.addAll(result);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onLoadFail() {

                    }
                });

    }

    public static SoundEffectListFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        SoundEffectListFragment fragment = new SoundEffectListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void downloadSoundEffect(RecyclerView parent, View child, final int position) {

        // The bean is read before the permission prompt, so the callbacks work on the row that was
        // tapped.
        final SoundEffectBean bean = adapter.getItem(position);
        XXPermissions request = XXPermissions.with(requireActivity());
        request.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        request.interceptor(new ExternalStoragePermissionInterceptor());
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // The download step runs only when all is true; otherwise a failure toast is shown
                // and no task is touched.
                if (all) {

                    MyApplication.getInstance().initUmeng();


                    // A click that isFastClick(1000) rejects only gets a warning toast and starts
                    // nothing, though the row is still refreshed below.
                    if (CommonUtils.isFastClick(1000)) {
                        toast("请不要快速点击");
                    } else {

                        // A task DownloadManage already holds for this bean is reused. A Finished
                        // one goes straight to onFinished, and any other status is resumed.
                        DownloadTask task = DownloadManage.getInstance().findTask(bean);
                        if (task == null) {
                            task = new DownloadTask();
                            // The numeric id and duration become strings by appending an empty
                            // string. The local path is the music directory path with the sound's
                            // name appended.
                            task.id = bean.getId() + "";
                            task.localPath = StoragePaths.musicDirPath() + bean.getSoundname();
                            task.url = bean.getUrlPath();
                            task.name = bean.getSoundname();
                            task.size = bean.getDuration() + "";
                            DownloadManage.getInstance().addTask(task);
                        } else {
                            switch (task.status) {
                                case Finished:
                                    onFinished(task);
                                    break;
                                default:
                                    DownloadManage.getInstance().resume(task);
                                    break;
                            }
                        }
                    }

                    // This runs for every granted request, fast-click rejections included, so the
                    // row redraws with whatever state the task now has.
                    adapter.notifyItemChanged(position);

                } else {
                    toast("下载失败");
                }
            }

            @Override
            public void onDenied(List permissions, boolean never) {
                OnPermissionCallback.super.onDenied(permissions, never);
            }
        });

    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        adapter = new SoundEffectAdapter(requireContext());
        adapter.setItems(soundEffects);
        adapter.setItemClickListener((parent, child, position) -> downloadSoundEffect(parent, child, position));

        recyclerView.setAdapter(adapter);
        DownloadManage.getInstance().addListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recycler_view, null);
        initRecyclerView();
        loadSoundEffects();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.release();
        }
        DownloadManage.getInstance().setDownloadListener(null);
    }


    @Override
    public void onStart(DownloadTask downloadTask) {

    }

    @Override
    public void onProgress(DownloadTask task, float percent) {
        DebugLogger.log("" + new Gson().toJson(task) + "    ;percent = " + percent);
        // The figure comes from the task's lengths, not the percent argument. The 100f factor
        // makes the expression float, so 512 of 2048 gives 25.0, which %.0f prints as 25%.
        showAlert(String.format("已下载(%.0f%%)", 100f * task.downloadedLength / task.totalLength));
    }

    @Override
    public void onPause(DownloadTask task) {
    }

    @Override
    public void onFinished(DownloadTask task) {
        dismissLoading();
        // The event is tagged sound_effect and posted under "refresh" with the task attached;
        // posting happens before the host activity is finished.
        RefreshEvent<DownloadTask> editMessageRefreshEvent = new RefreshEvent<DownloadTask>("sound_effect");
        editMessageRefreshEvent.setData(task);
        RxBus.get().post("refresh", editMessageRefreshEvent);

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onError(DownloadTask task, int errCode, String errMessage, String responseBody) {
    }

    @Override
    public void onCancel() {

    }

}
