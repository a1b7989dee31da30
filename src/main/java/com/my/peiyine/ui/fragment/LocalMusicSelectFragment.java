/*
 * Loads the device list off the main thread, keeps the full result in allItems, and shows either
 * all of it or a name-filtered subset through MusicListAdapter2. A preview plays through
 * AudioPlayer and is tracked by playingIndex. The preview is stopped before searching, before
 * choosing and in onStop. The static helpers are shared: queryMedia reads a MediaStore table,
 * importAudio brings the chosen file into the music directory, and applyAudio records it and
 * switches the background music. Subclasses change only the layout and the table that is read.
 */
package com.my.peiyine.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.business.db.AudioRecordDao;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.media.ffmpeg.FfmpgeCMD;
import com.my.peiyine.media.scan.AudioItem;
import com.my.peiyine.ui.adapter.MusicListAdapter2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import app.core.file.FileManager;

/**
 * Lists the device's audio files (search by name, preview). Choosing one imports it into the
 * local music list ("ChoiceMusic") as an mp3 in the music directory and makes it the background
 * music; the "music" event then closes the picker.
 */
public class LocalMusicSelectFragment extends Fragment implements MusicListAdapter2.OnMusicItemListener {
    /**
     * Source key under which imported files are stored and de-duplicated in AudioRecordDao.
     */
    static final String SOURCE_KEY = "ChoiceMusic";

    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_local_lv)
    ListView mLocalLv;
    @BindView(R.id.m_empty_ll)
    LinearLayout mEmptyLl;
    @BindView(R.id.m_loading_ll)
    LinearLayout mLoadingLl;

    private Unbinder unbinder;
    MusicListAdapter2 adapter;
    List<AudioItem> allItems = new ArrayList<>();
    /**
     * Position in the list currently shown, or -1 when nothing plays. It is relative to the
     * filtered list, so it is reset whenever the list changes.
     */
    int playingIndex = -1;

    /**
     * Overridden by subclasses together with loadItems; the layout must contain the views bound
     * above.
     */
    protected int layoutId() {
        return R.layout.fragment_local_music_select;
    }

    /** The device's audio files (MediaStore), read on a worker thread */
    protected List<AudioItem> loadItems(Context context) {
        return queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        adapter = new MusicListAdapter2(getActivity(), this);
        mLocalLv.setAdapter(adapter);
        // The application context is taken on the main thread, so the worker never needs this
        // fragment to be attached.
        final Context context = requireContext().getApplicationContext();
        mLoadingLl.setVisibility(View.VISIBLE);
        new Thread(() -> {
            final List<AudioItem> items = loadItems(context);
            Activity activity = getActivity();
            // If the fragment has left its activity by the time loading ends, the result is
            // dropped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                // ButterKnife's unbind in onDestroyView nulls the bound views, so a null here
                // means the view is gone and nothing is shown.
                if (mLoadingLl == null) {
                    return;
                }
                mLoadingLl.setVisibility(View.GONE);
                allItems = items;
                show(items);
            });
        }).start();
        return view;
    }

    void show(List<AudioItem> items) {
        adapter.setData(items);
        // A new list invalidates any highlighted row, so the highlight is cleared along with the
        // data.
        adapter.setPlayingIndex(-1);
        adapter.notifyDataSetChanged();
        mLocalLv.setEmptyView(mEmptyLl);
    }

    @OnClick(R.id.m_search_ll)
    public void onClick(View v) {
        if (v.getId() == R.id.m_search_ll) {
            stopPreview();
            // Matching is a case-sensitive substring test on the name. An empty key shows every
            // item, and items without a name never match any other key.
            String key = mInputEt.getText().toString().trim();
            List<AudioItem> result = new ArrayList<>();
            for (AudioItem item : allItems) {
                if (key.isEmpty() || (item.name != null && item.name.contains(key))) {
                    result.add(item);
                }
            }
            show(result);
        }
    }

    @Override
    public void playMusic(int index, AudioItem item) {
        // Tapping the row that is already playing stops it, so the same row toggles the preview.
        if (index == playingIndex) {
            stopPreview();
            return;
        }
        playingIndex = index;
        adapter.setPlayingIndex(index);
        adapter.notifyDataSetChanged();
        // The first callback starts playback, and the second stops the preview and clears the
        // highlight.
        AudioPlayer.playWithoutErrorListener(item.path, mp -> mp.start(), mp -> stopPreview());
    }

    void stopPreview() {
        AudioPlayer.release();
        playingIndex = -1;
        // adapter is set in onCreateView, so this check covers calls made before a view exists.
        if (adapter != null) {
            adapter.setPlayingIndex(-1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemChoose(int index, AudioItem item) {
        // The preview stops first. The import then runs with the hosting activity, which may be
        // null, a case that importAudio handles.
        stopPreview();
        importAudio(getActivity(), item);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPreview();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Rows of a MediaStore table: title, artist (audio only), path, duration (ms), size (bytes).
     * Missing files are left out.
     */
    public static List<AudioItem> queryMedia(Context context, android.net.Uri uri, boolean audio) {
        List<AudioItem> list = new ArrayList<>();
        String[] projection = audio
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ARTIST}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION};
        // Columns are read by position, so the order of projection must match the getters below: 0
        // id, 1 title, 2 path, 3 size, 4 duration, and 5 artist for audio only. Rows come newest
        // first.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                AudioItem item = new AudioItem();
                item.id = cursor.getInt(0);
                item.name = cursor.getString(1);
                item.path = cursor.getString(2);
                item.size = cursor.getLong(3);
                item.duration = cursor.getInt(4);
                if (audio) {
                    item.singer = cursor.getString(5);
                }
                // Rows whose path is null or no longer on disk are dropped. A missing title falls
                // back to the file name without its extension; for example, song.m4a gives song.
                if (item.path != null && new File(item.path).exists()) {
                    if (item.name == null) {
                        item.name = FileUtil.removeExtension(new File(item.path).getName());
                    }
                    list.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Imports item as "<name>.mp3" in the music directory (mp3 files are copied, anything else,
     * video included, is converted by ffmpeg), then applies it.
     */
    public static void importAudio(final Activity activity, final AudioItem item) {
        if (activity == null || item.path == null || !new File(item.path).exists()) {
            if (activity != null) {
                ToastUtil.showMessage(activity, activity.getString(R.string.file_not_exist));
            }
            return;
        }
        new File(StoragePaths.musicDirPath()).mkdirs();
        // The target name comes from the item name, so two items with the same name map to the
        // same file.
        final String localPath = StoragePaths.musicPath(item.name) + ".mp3";
        // The extension test ignores case, so A.MP3 is copied. If the file already sits at the
        // target path, it is applied without copying.
        if (item.path.toLowerCase().endsWith(".mp3")) {
            if (localPath.equals(item.path) || FileManager.copyFile(item.path, localPath)) {
                applyAudio(activity, item, localPath);
            } else {
                ToastUtil.showMessage(activity, "无法导入，请检查是否内存不足");
            }
            return;
        }
        // Other formats are converted asynchronously, and applyAudio runs only from the success
        // callback.
        FfmpgeCMD.convertToMp3(item.path, localPath, new StatusCallback() {
            @Override
            public void onSuccess(String code) {
                applyAudio(activity, item, localPath);
            }

            @Override
            public void onFailed(String code) {
                ToastUtil.showMessage(activity, "导入失败");
            }
        });
    }

    /**
     * Adds the imported mp3 to the local music list and to the download tasks (a local task,
     * priced by the remote config) and makes it the background music.
     */
    static void applyAudio(Activity activity, AudioItem item, String localPath) {
        File file = new File(localPath);
        AudioItem row = new AudioItem();
        row.name = item.name;
        row.singer = item.singer;
        row.path = localPath;
        row.pathUrl = item.path;
        row.duration = item.duration;
        // Size is read from the imported copy, not from the source.
        row.size = file.length();
        AudioRecordDao dao = AudioRecordDao.getInstance(activity);
        // An entry with the same name under this source is not inserted again, though the task and
        // settings below are still updated.
        if (!dao.existsByName(row.name, SOURCE_KEY)) {
            dao.insert(row, SOURCE_KEY);
        }
        DownloadTask task = new DownloadTask();
        task.md5 = FileUtil.getMd5(file);
        // The task id is the file's MD5, so identical content gives the same id.
        task.id = task.md5;
        task.score = RemoteConfig.getInstance().getLocalMusicPrice();
        task.localPath = localPath;
        task.name = item.name;
        task.extension = "mp3";
        task.taskFrom = DownloadTask.TaskFrom.Local;
        task.url = "";
        // Megabytes with one decimal; for example, 3670016 bytes gives 3.5.
        task.size = String.format("%.1f", file.length() / 1024.0 / 1024.0);
        DownloadManage.getInstance().addTask(task);
        SettingsStore.getInstance().setBackgroundMusicName(task.name);
        // The music path is stored as name;path in one string.
        SettingsStore.getInstance().setBackgroundMusicPath(task.name + ";" + task.localPath);
        SettingsStore.getInstance().setIsBackgroundMusic(true);
        // HomeFragment re-reads its labels on this event.
        RxBus.get().post("refresh", new RefreshEvent<>("music"));
    }
}
