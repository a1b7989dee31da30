/*
 * Shows a list of background music items and turns a tapped item into the app's background track.
 * A tap first requests storage permission, then either queues a download, resumes one, or passes a
 * finished download or the placeholder entry to playMusic. playMusic prepares a local file,
 * writing a ".mp3" copy through FfmpgeCMD.convertToMp3 when none exists, and posts message 1000
 * with the task, or 2000 on failure, to the handler. The handler closes the loading dialog and
 * either opens a DownloadDialog or saves the choice in SettingsStore, then posts a "refresh" RxBus
 * event. The fragment listens to DownloadManage from onCreateView until onDestroyView, where the
 * handler is also cleared.
 */
package com.my.peiyine.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.R;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.model.BgMusicItem;
import com.my.peiyine.bl.bizinterface.model.BgMusicItems;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.callback.listener.BoolCallback;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.DownloadDialog;
import com.my.peiyine.dialog.LoadingDialog;
import com.my.peiyine.ui.adapter.MusicListAdapter;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PlayerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        DownloadManage.DownloadListener, MusicListAdapter.MusicItemListener {

    TextView noMusicView;
    View rootView;
    ListView listView;
    MusicListAdapter adapter;
    BgMusicItems musicItems;
    /**
     * Set only by newInstance; 0 routes a prepared track through DownloadDialog, and any other
     * value stores it as background music at once.
     */
    int mode;
    /**
     * Static, so it is shared by every instance and outlives this fragment; playMusic sets it when
     * isDownload is false, onDownloadSuccess matches it by URL and onDownloadProgress by id.
     */
    static private BgMusicItem pendingItem;
    LoadingDialog loadingDialog;
    DownloadDialog downloadDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1000 carries a prepared DownloadTask in obj; getActivity() is checked
                // because the delayed message may land when the fragment has no activity.
                case 1000:
                    if (getActivity() != null) {
                        if (null != loadingDialog) {
                            loadingDialog.hideDialog();
                        }
                        DownloadTask task = (DownloadTask) msg.obj;
                        // Mode 0 stops the adapter's preview playback before showing the dialog;
                        // its callback enables background music whatever value isChecked has.
                        if (mode == 0) {
                            adapter.stop();
                            downloadDialog = new DownloadDialog(getActivity());
                            downloadDialog.setTask(task);
                            downloadDialog.setCallback(new BoolCallback() {
                                @Override
                                public void onToggle(boolean isChecked) {
                                    SettingsStore.getInstance().setIsBackgroundMusic(true);
                                    RxBus.get().post("refresh", new RefreshEvent<>("music"));
                                }
                            });
                            downloadDialog.show();
                        } else {
                            SettingsStore.getInstance().setBackgroundMusicName(task.name);
                            // Name and local path are joined with a semicolon, e.g. a task named
                            // "song" at "/music/song" is stored as "song;/music/song".
                            SettingsStore.getInstance().setBackgroundMusicPath(task.name + ";" + task.localPath);
                            SettingsStore.getInstance().setIsBackgroundMusic(true);
                            RxBus.get().post("refresh", new RefreshEvent<>("music"));
                        }
                    }
                    break;
                // Message 2000 marks a failed or rejected preparation and only closes the loading
                // dialog.
                case 2000:
                    if (loadingDialog != null) {
                        loadingDialog.hideDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Values are kept in plain fields; with the default constructor musicItems stays null and mode
     * stays 0.
     */
    public static PlayerFragment newInstance(BgMusicItems param1, int mode) {
        PlayerFragment fragment = new PlayerFragment();
        fragment.musicItems = param1;
        fragment.mode = mode;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_anchor_class, null);
        listView = (ListView) rootView.findViewById(R.id.anchors_list);
        noMusicView = (TextView) rootView.findViewById(R.id.m_no_music_tv);
        noMusicView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Paired with removeListener in onDestroyView, so download callbacks reach this fragment
        // only while its view exists.
        DownloadManage.getInstance().addListener(this);
        prepareItems();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DownloadManage.getInstance().removeListener(this);
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        // Clearing queued messages keeps a delayed 1000 message from touching dialogs or the
        // adapter after the view is gone; the null handler is what the conversion callbacks test
        // before posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    // Puts the free music entry first in category "1" lists
    void prepareItems() {

        // The entry is added only when the list is empty or its first item is not already the
        // placeholder, so a second call adds no duplicate; e.g. items [A, B] become [placeholder,
        // A, B].
        if (musicItems != null && "1".equals(musicItems.typeid)
                && (musicItems.item.isEmpty() || !"免费音乐".equals(musicItems.item.get(0).name))) {
            BgMusicItem item = new BgMusicItem();
            item.setId("0");
            item.setName("免费音乐");
            item.setScore("0");
            item.setSize("3.9");
            item.setUrl("");
            musicItems.item.add(0, item);
        }
        bindAdapter(musicItems);
    }

    /**
     * Replaces musicItems and the adapter together, so the positions onItemClick receives index
     * the same list the rows show.
     */
    private void bindAdapter(BgMusicItems items) {
        musicItems = items;
        adapter = new MusicListAdapter(items, getContext(), this, 0);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Intent intent = new Intent();
                getActivity().setResult(1000, intent);
                getActivity().finish();
                break;
            case R.id.m_no_music_tv: //禁止背景音乐
                // Clears the saved name and turns background music off, then posts the same
                // refresh event the handler uses.
                SettingsStore.getInstance().setBackgroundMusicName("");
                SettingsStore.getInstance().setIsBackgroundMusic(false);
                RxBus.get().post("refresh", new RefreshEvent<>("music"));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops preview playback so audio does not continue while the fragment is paused.
        if (adapter != null) {
            adapter.stop();
        }
    }

    /**
     * Position -1 marks no row as playing, and notifyDataSetChanged redraws the list with that
     * state.
     */
    public void resetAdapter() {
        if (adapter != null) {
            adapter.setPlayingPosition(-1);
            adapter.stop();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With isDownload true, saves the item's url and name, enables background music, shows the
     * loading dialog and reports the prepared file through the handler; with false it only records
     * the item in pendingItem.
     */
    public void playMusic(BgMusicItem item, boolean isDownload) {
        if (isDownload) {
            SettingsStore.getInstance().setBackgroundMusicUrl(item.url);
            SettingsStore.getInstance().setBackgroundMusicName(item.getName());
            SettingsStore.getInstance().setIsBackgroundMusic(true);
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity(), "解码中...");
            }
            loadingDialog.showDialog();
            // Items whose url StringUtil.isEmpty accepts get a task built here with taskFrom Raw
            // and rawId 1000 instead of one looked up in DownloadManage.
            if (StringUtil.isEmpty(item.url)) {
                DownloadTask task = new DownloadTask();
                task.id = item.getId();
                // Integer.parseInt throws NumberFormatException if the score is not a plain
                // integer; the placeholder uses "0".
                task.score = Integer.parseInt(item.getScore());
                task.localPath = StoragePaths.musicDirPath() + "diamond.mp3";
                task.url = item.url;
                task.name = item.getName();
                task.size = item.getSize();
                task.taskFrom = DownloadTask.TaskFrom.Raw;
                task.rawId = 1000;
                Message msg = new Message();
                msg.what = 1000;
                msg.obj = task;
                // Every success path uses the same one-second delay, so the loading dialog stays
                // up at least that long.
                handler.sendMessageDelayed(msg, 1000);
            } else {
                DownloadTask downloadTask = DownloadManage.getInstance().findTask(item);
                FileUtil.prepareFile(StoragePaths.rootPath());
                // The path is rebuilt from the task's name under the music directory, replacing
                // whatever path the task held.
                downloadTask.localPath = StoragePaths.musicDirPath() + downloadTask.name;
                // A name that resolves outside the music directory, such as one containing "../",
                // stops here with message 2000.
                if (!isInMusicDir(downloadTask.localPath)) {
                    handler.sendEmptyMessage(2000);
                    return;
                }
                // The converted copy sits beside the source with ".mp3" appended, e.g. "song"
                // becomes "song.mp3"; if it already exists conversion is skipped and the same
                // delayed message is sent.
                if (!new File(downloadTask.localPath + ".mp3").exists()) {
                    // Both callbacks check handler for null because conversion may finish after
                    // onDestroyView has cleared it.
                    FfmpgeCMD.convertToMp3(downloadTask.localPath, downloadTask.localPath + ".mp3", new StatusCallback() {
                        @Override
                        public void onSuccess(String message) {
                            Message msg = new Message();
                            msg.what = 1000;
                            msg.obj = downloadTask;
                            if (handler != null) {
                                handler.sendMessageDelayed(msg, 1000);
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            if (handler != null) {
                                handler.sendEmptyMessage(2000);
                            }
                        }
                    });
                } else {
                    Message msg = new Message();
                    msg.what = 1000;
                    msg.obj = downloadTask;
                    handler.sendMessageDelayed(msg, 1000);
                }
            }
        } else {
            pendingItem = item;
        }

    }

    /**
     * Requests MANAGE_EXTERNAL_STORAGE through XXPermissions with the app's interceptor; all work
     * runs in the granted callback, and a partial grant shows the failure toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes musicItems.item directly, which matches because bindAdapter gave the
        // adapter this same list.
        final BgMusicItem item = musicItems.item.get(position);
        final XXPermissions request = XXPermissions.with(requireActivity());
        request.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        request.interceptor(new ExternalStoragePermissionInterceptor());
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    MyApplication.getInstance().initUmeng();
                    // isFastClick(1000) rejects repeated taps within the given window; a rejected
                    // tap still runs the view caching and refresh below.
                    if (!CommonUtils.isFastClick(1000)) {
                        DownloadTask task = DownloadManage.getInstance().findTask(item);
                        if (task == null) {
                            // The placeholder never gets a download task and goes straight to
                            // playMusic.
                            if (item.getName().equals("免费音乐")) {
                                playMusic(item, true);
                            } else {
                                String localPath = StoragePaths.musicDirPath() + item.getName();
                                // The same directory check used in playMusic rejects names that
                                // escape the music folder before a task is queued.
                                if (isInMusicDir(localPath)) {
                                    task = new DownloadTask();
                                    task.id = item.getId();
                                    task.score = Integer.parseInt(item.getScore());
                                    task.localPath = localPath;
                                    task.url = item.url;
                                    task.name = item.getName();
                                    task.size = item.getSize();
                                    DownloadManage.getInstance().addTask(task);
                                } else {
                                    toast("下载失败");
                                }
                            }
                        } else if (task != null) {
                            // Finished tasks are prepared for use; any other status is handed to
                            // resume.
                            switch (task.status) {
                                case Finished:// 已结束
                                    playMusic(item, true);
                                    break;
                                default:
                                    DownloadManage.getInstance().resume(task);
                                    break;
                            }
                        }
                    } else {
                        toast("请不要快速点击");
                    }
                    // The row's download button is cached by item id in OnlineMusicFragment, and
                    // the list refreshes even when no task was started.
                    TextView textView = view.findViewById(R.id.download_btn);
                    if (textView != null) {
                        OnlineMusicFragment.cacheView(item.getId(), textView);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    toast("下载失败");
                }
            }
        });
    }


    @Override
    public void onDownloadSuccess(DownloadTask task) {
        // Only the download whose url equals pendingItem's url saves its name and closes the host
        // activity with result 1001; other downloads are ignored.
        if (pendingItem != null && task.url.equals(pendingItem.getUrl())) {
            SettingsStore.getInstance().setBackgroundMusicName(pendingItem.getName());
            if (getActivity() != null) {
                Intent intent = new Intent();
                getActivity().setResult(1001, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDownloadProgress(DownloadTask task, float percent) {
        if (getActivity() == null) {
            return;
        }
        // Progress is forwarded through runOnUiThread so the adapter is touched on the UI thread
        // whatever thread the callback arrives on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the pending item's progress is drawn, matched by id; adapter is rechecked
                // inside the Runnable because onDestroyView may have nulled it by then.
                if (adapter != null && pendingItem != null && !TextUtils.isEmpty(pendingItem.getId()) && pendingItem.getId().equals(task.id)) {
                    adapter.updateProgress(task);
                }
            }
        });
    }

    /**
     * Failures take no action here; the row is left as the last progress update drew it.
     */
    @Override
    public void onDownloadFailed(DownloadTask task, int errorCode, String errorMsg, String extMsg) {
    }

    @Override
    public void onDownloadReset() {

    }

    /**
     * Resolves both paths with getCanonicalPath, which removes "." and ".." segments, then
     * compares prefixes; any IOException counts as outside.
     */
    private static boolean isInMusicDir(String path) {
        try {
            String base = new File(StoragePaths.musicDirPath()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so a sibling such as "/music2/x" does not pass for base
            // "/music".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Paused tasks are left alone here; tapping the item again hands a paused task to resume
     * through onItemClick.
     */
    @Override
    public void onDownloadPaused(DownloadTask task) {

    }

    @Override
    public void onDownloadCancelled(DownloadTask task) {

    }

}
