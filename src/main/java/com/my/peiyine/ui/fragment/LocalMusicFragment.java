/*
 * Lists music records stored under the "ChoiceMusic" source key, plays a tapped item in an
 * embedded MediaPlayer, and turns a chosen item into a local DownloadTask that becomes the
 * background music. Choosing an item goes from onItemChoose, which looks up or builds a task keyed
 * by the file's MD5, through a message to the handler, which either shows a DownloadDialog (type
 * 0) or writes the background music settings at once. musicList and selectedMap are rebuilt
 * together whenever the list is reloaded, so selection keys always match list positions. The
 * bottom buttons switch between background-music mode and a delete mode tracked by editMode.
 */
package com.my.peiyine.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.business.db.AudioRecordDao;
import com.my.peiyine.bl.rxbus.PlayerService;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.callback.listener.BoolCallback;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.media.scan.AudioItem;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.DownloadDialog;
import com.my.peiyine.permission.ExternalStoragePermissionInterceptor;
import com.my.peiyine.ui.adapter.MusicListAdapter2;
import com.my.peiyine.ui.bgmusic.LocalMusicVideoActivity;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.my.peiyine.cloud.file.FileUtil;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;
import app.core.file.FileManager;

public class LocalMusicFragment extends Fragment implements MusicListAdapter2.OnMusicItemListener, MediaPlayer.OnCompletionListener , MediaPlayer.OnErrorListener , MediaPlayer.OnPreparedListener {
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_music_lv)
    ListView mMusicLv;

    @BindView(R.id.m_left_tv)
    TextView mLeftTv;

    @BindView(R.id.m_right_tv)
    TextView mRightTv;

    @BindView(R.id.m_empty_ll)
    LinearLayout mEmptyLl;

    /**
     * musicList, selectedMap, editMode, type and playingIndex are shared by the click handler, the
     * adapter callbacks and the player listeners; selectedMap maps a list position to its checked
     * state.
     */
    private MusicListAdapter2 musicAdapter;
    DownloadDialog chooseDialog;
    MediaPlayer mediaPlayer;
    int type;
    String sourceKey = "ChoiceMusic";
    List<AudioItem> musicList;
    boolean editMode = false;
    DownloadTask currentTask;
    HashMap<Integer,Boolean> selectedMap =new HashMap<>();
    private int playingIndex;

    /**
     * The type goes into the arguments bundle, so it is still there when the system recreates the
     * fragment; initView reads it back with 0 as the default.
     */
    public static LocalMusicFragment newInstance(int type) {
        LocalMusicFragment f = new LocalMusicFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Fragment fragment=this;
        // The bound views must exist before initView runs, because it reads mInputEt, mMusicLv and
        // the text views right away.
        View view = inflater.inflate(R.layout.fragment_local_music, null);
        ButterKnife.bind(fragment,view);
        initView();
        return view;
    }
    // Message 1000 carries the DownloadTask of the chosen music
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Type 0 stops any preview that is playing before showing the dialog, and only sets
            // the background-music flag once the dialog reports back; any other type saves the
            // name and a "name;localPath" path string and enables background music without asking.
            if (msg.what == 1000) {
                DownloadTask task = (DownloadTask) msg.obj;
                if (type == 0) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        musicAdapter.setPlayingIndex(-1);
                        musicAdapter.notifyDataSetChanged();
                    }
                    chooseDialog = new DownloadDialog(getActivity());
                    chooseDialog.setTask(task);
                    chooseDialog.setCallback(new BoolCallback() {
                        @Override
                        public void onToggle(boolean isError) {
                            SettingsStore.getInstance().setIsBackgroundMusic(true);
                            RxBus.get().post("refresh", new RefreshEvent<>("music"));
                        }
                    });
                    chooseDialog.show();
                } else {
                    SettingsStore.getInstance().setBackgroundMusicName(task.name);
                    SettingsStore.getInstance().setBackgroundMusicPath(task.name + ";" + task.localPath);
                    SettingsStore.getInstance().setIsBackgroundMusic(true);
                    RxBus.get().post("refresh", new RefreshEvent<>("music"));
                }
            }
        }
    };
    void initView() {
        if (getArguments() != null) {
            type = getArguments().getInt("type", 0);
        }
        // Without the storage permission the list starts empty rather than querying the records,
        // and selectedMap stays empty to match it.
        if(CommonUtils.hasPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            musicList = AudioRecordDao.getInstance(getActivity()).queryAll(sourceKey);
            for(int i=0;i<musicList.size();i++){
                selectedMap.put(i,false);
            }
        }else{
            musicList =new ArrayList<>();
        }
        musicAdapter = new MusicListAdapter2(getActivity(),this);
        musicAdapter.setData(musicList);
        musicAdapter.setSelectedMap(selectedMap);
        mMusicLv.setAdapter(musicAdapter);
        mMusicLv.setEmptyView(mEmptyLl);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                String name = mInputEt.getText().toString();
                // Only clearing the box reloads the full list; typing other text filters nothing
                // until the search button is tapped.
                if (name.length() == 0) {
                    musicList = AudioRecordDao.getInstance(getActivity()).queryAll(sourceKey);
                    selectedMap.clear();
                    for(int i=0;i<musicList.size();i++){ selectedMap.put(i,false); }
                    musicAdapter.setData(musicList);
                    musicAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        updateButtonText();
    }

    private void updateButtonText() {
        // With no saved background music name the cancel button is hidden; otherwise it offers to
        // cancel the background music, and the right button offers to choose local music.
        if(StringUtil.isEmpty(SettingsStore.getInstance().getBackgroundMusicName())){
            mLeftTv.setVisibility(View.GONE);
        }else {
            mLeftTv.setVisibility(View.VISIBLE);
            mLeftTv.setText("取消背景音乐");
            mRightTv.setText("选择本地音乐");
        }
    }
    /**
     * Builds a local task whose id and md5 are both the file hash, so onItemChoose can find it
     * again through DownloadManage.getTask on a later choice of the same file.
     */
    private void addLocalDownloadTask(AudioItem entry,String localPath, String md5){
        currentTask = new DownloadTask();
        currentTask.md5 = md5;
        currentTask.id = md5;
        currentTask.score = RemoteConfig.getInstance().getLocalMusicPrice();
        currentTask.localPath = localPath;
        currentTask.name = entry.name;
        currentTask.extension = "mp3";
        currentTask.taskFrom =  DownloadTask.TaskFrom.Local;
        currentTask.url = "";
        // Bytes are turned into megabytes with one decimal: 5,242,880 bytes gives
        // 5242880/1024/1024 = 5.0, shown as "5.0".
        currentTask.size = String.format("%.1f", entry.size/1024.0/1024.0);
        DownloadManage.getInstance().addTask(currentTask);
        DownloadManage.getInstance().start();
        // The task reaches the handler as message 1000 instead of being handled inline, so the
        // dialog or settings step runs on a later pass of the handler's looper.
        Message message = new Message();
        message.what = 1000;
        message.obj = currentTask;
        handler.sendMessage(message);
    }
    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_delete_ll:
                // The edit-mode check comes first so the tap that turns delete mode on does not
                // also check every row; a second tap, once in delete mode, checks them all.
                if(editMode){
                    if(musicList.size()>0){
                        for(int i=0;i<musicList.size();i++){
                            selectedMap.put(i,true);
                        }
                        musicAdapter.setSelectedMap(selectedMap);
                        musicAdapter.notifyDataSetChanged();
                    }
                }
                if(!editMode) {
                    if (musicList.size() > 0) {
                        editMode = true;
                        mLeftTv.setVisibility(View.VISIBLE);
                        mLeftTv.setText("取消删除");
                        mRightTv.setText("确认删除");
                        musicAdapter.setEditMode(editMode);
                        musicAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.m_search_ll:
                String name = mInputEt.getText().toString();
                // A search replaces musicList with the matching records, so selectedMap is rebuilt
                // with one unchecked entry per result to keep positions aligned.
                musicList = AudioRecordDao.getInstance(getActivity()).queryByName(sourceKey, name);
                selectedMap.clear();
                for(int i=0;i<musicList.size();i++){ selectedMap.put(i,false); }
                musicAdapter.setData(musicList);
                musicAdapter.notifyDataSetChanged();
                break;
            case R.id.m_left_tv:
                // In delete mode the left button only leaves that mode; otherwise it clears the
                // background music name and flag and posts a "music" refresh.
                if(editMode){
                    editMode = false;
                    updateButtonText();
                    musicAdapter.setEditMode(editMode);
                    musicAdapter.notifyDataSetChanged();
                }else{
                    SettingsStore.getInstance().setBackgroundMusicName("");
                    SettingsStore.getInstance().setIsBackgroundMusic(false);
                    RxBus.get().post("refresh", new RefreshEvent<>("music"));
                }
                break;
            case R.id.m_right_tv:
                // Both actions of the right button, deleting files and opening the picker
                // activity, run only after the storage permission is granted.
                XXPermissions request = XXPermissions.with(this);
                request.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                request.interceptor(new ExternalStoragePermissionInterceptor());
                request.request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Calls the application's initUmeng method before the branch, so it runs
                        // on every grant whether files are deleted or the picker opens.
                        MyApplication.getInstance().initUmeng();
                        if(editMode){
                            // Delete the selected music files and their records
                            for (Map.Entry<Integer,Boolean> entry: selectedMap.entrySet()) {
                                if(entry.getValue()){
                                    // entry.getKey() is a position in the current musicList; this
                                    // holds because selectedMap is rebuilt each time musicList is
                                    // replaced.
                                    AudioItem audioItem=musicList.get(entry.getKey());
                                    // Both the .mp3 copy and its .mp3.pcm companion are removed,
                                    // each only if it exists, before the record is deleted.
                                    File file=new File(StoragePaths.musicPath(audioItem.name)+".mp3");
                                    if(file.exists()){
                                        file.delete();
                                    }
                                    File pcm=new File(StoragePaths.musicPath(audioItem.name)+".mp3.pcm");
                                    if(pcm.exists()){
                                        pcm.delete();
                                    }

                                    AudioRecordDao.getInstance(getActivity()).deleteItem(audioItem, sourceKey);
                                }
                            }
                            editMode = false;
                            // After deleting, the list is reloaded from the records and every row
                            // starts unchecked again, with delete mode off.
                            musicList = AudioRecordDao.getInstance(getActivity()).queryAll(sourceKey);
                            selectedMap.clear();
                            for(int i=0;i< musicList.size();i++){
                                selectedMap.put(i,false);
                            }
                            musicAdapter.setData(musicList);
                            musicAdapter.setEditMode(editMode);
                            musicAdapter.setSelectedMap(selectedMap);
                            musicAdapter.notifyDataSetChanged();
                            updateButtonText();
                        }else {
                            // Outside delete mode the button opens LocalMusicVideoActivity and
                            // passes type on, so that screen knows which mode it serves.
                            Intent intent = new Intent(getActivity(), LocalMusicVideoActivity.class);
                            intent.putExtra("type", type);
                            startActivity(intent);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the fragment that opened it.
        if (chooseDialog != null) {
            chooseDialog.dismiss();
        }
    }

    @Override
    public void playMusic(int index, AudioItem item) {
        // Clearing "loop_index", posting "stop_play" and stopping PlayerService halt the other
        // playback path, so only this preview plays.
        PrefsHelper.remove(MyApplication.getInstance(), "loop_index");
        RxBus.get().post("refresh", new RefreshEvent<>("stop_play"));
        Intent intent = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(intent);
        // Tapping the item that is playing stops it
        if(index==playingIndex){
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                musicAdapter.setPlayingIndex(-1);
                musicAdapter.notifyDataSetChanged();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
        }
        // A player kept after onCompletion is reused; reset returns it to the idle state so a new
        // data source can be set.
        if(mediaPlayer==null){
            mediaPlayer=new MediaPlayer();
        }
        playingIndex=index;
        try {
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(item.path);
            // Preparation is asynchronous, and the row is only marked as playing in onPrepared; if
            // setup throws, the exception is logged and no row is highlighted.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onItemChoose(int index, AudioItem item) {
        // A missing source file stops the choice at once with a toast, before any hashing or
        // copying.
        File file =new File(item.path);
        if(!file.exists()){
            Toast.makeText(getActivity(),getString(R.string.file_not_exist),Toast.LENGTH_LONG).show();
            return;
        }
        // The MD5 of the file contents is the task key, so the same audio picked from two paths
        // maps to one task.
        String key= FileUtil.getMd5(file);
        DownloadTask task = DownloadManage.getInstance().getTask(key);
        if (task != null) {
            // A task that still points at the temporary mp3 path, or still has the placeholder
            // name "免费音乐", is renamed to the chosen item and pointed at its music-directory path,
            // and the temporary file is deleted.
            if(task.localPath.equals(StoragePaths.tmpMp3Path())||task.name.equals("免费音乐")){
                task.name=item.name;
                task.localPath=StoragePaths.musicPath(task.name)+".mp3";
                new File(StoragePaths.tmpMp3Path()).delete();
            }
            Message message = new Message();
            message.what = 1000;
            message.obj = task;
            handler.sendMessage(message);
            return;
        }
        // Copy the file into the music directory unless it is already there
        String localPath="";
        // The test looks for "mp3" anywhere in the path, not just at the end; a match is copied to
        // musicPath(name)+".mp3", and any other file is copied to musicPath(name) with no
        // extension added.
        if(item.path.contains("mp3")){
            localPath=StoragePaths.musicPath(item.name)+".mp3";
            if(!localPath.equals(item.path)) {
                if (FileManager.copyFile(item.path, localPath)) {
                    addLocalDownloadTask(item,localPath, key);
                }else{
                    // A failed copy adds no task and shows a toast asking the user to check free
                    // storage.
                    Toast.makeText(getActivity(),"无法导入，请检查是否内存不足",Toast.LENGTH_LONG).show();
                }
            }else{
                addLocalDownloadTask(item,localPath, key);
            }
        }else{
            localPath=StoragePaths.musicPath(item.name);
            if (FileManager.copyFile(item.path, localPath)) {
                addLocalDownloadTask(item, localPath, key);
            }else{
                Toast.makeText(getActivity(),"无法导入，请检查是否内存不足",Toast.LENGTH_LONG).show();
            }
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        // Any player, whether playing, paused or still preparing, is released here.
        if (mediaPlayer != null) {
            // isPlaying is only checked for stop; release runs for every non-null player, and
            // clearing the field makes the next playMusic build a new one.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is kept after completion so playMusic can reset and reuse it; only the row
        // highlight is cleared here.
        if(musicAdapter!=null){
            musicAdapter.setPlayingIndex(-1);
            musicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The failed player is released and the field cleared before the toast, so the next
        // playMusic creates a new player instead of reusing this one.
        try{
            if(mediaPlayer!=null){
                mediaPlayer.release();
                mediaPlayer=null;
            }
            ToastUtil.showMessage(getActivity(), getString(R.string.play_error));
            musicAdapter.setPlayingIndex(-1);
            musicAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returning false tells MediaPlayer the error was not handled, which makes it also call
        // onCompletion, and that clears the highlight a second time.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts only once preparation ends, and the row is marked with the playingIndex
        // that playMusic set before it called prepareAsync.
        mp.start();
        musicAdapter.setPlayingIndex(playingIndex);
        musicAdapter.notifyDataSetChanged();
    }
}
