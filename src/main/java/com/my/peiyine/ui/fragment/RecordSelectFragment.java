/*
 * Lets the user pick an existing recording on the device. setupList scans a brand-dependent
 * recordings folder through loadAudioFiles, wraps each wav, pcm, mp3 or m4a file in an Mp3Info and
 * shows the list through AudioAdapter. Taps reported by the adapter's StatusListener pause or play
 * the file through the static AudioPlayer, with this fragment as its prepared and completion
 * listener. The next button takes the adapter's selected position, posts that Mp3Info on RxBus
 * under the tag refresh and closes the activity, so a receiver registered for that tag gets the
 * choice.
 */
package com.my.peiyine.ui.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.callback.listener.StatusListener;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.dialog.MessageDialog2;
import com.my.peiyine.ui.adapter.AudioAdapter;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordSelectFragment extends Fragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    @BindView(R.id.m_audio_lv)
    ListView mAudioLv;
    //音频集合
    List<Mp3Info> audioList = new ArrayList<>();
    AudioAdapter adapter;

    /**
     * Matching looks only at the extension and ignores case: "memo.M4A" yields "m4a" and is
     * accepted, while a file without one of the four extensions is skipped whatever its content.
     */
    private boolean isAudioFile(String filePath) {
        String extension = FileUtil.getFileExtension(filePath).toLowerCase();
        switch (extension) {
            case "wav":
            case "pcm":
            case "mp3":
            case "m4a":
                return true;
            default:
                return false;
        }
    }

    /**
     * 设置列表
     */
    private void setupList() {
        // Clearing first keeps a repeated call from listing each file twice. The scan, including
        // reading each file's duration, runs on the calling thread.
        audioList.clear();
        loadAudioFiles(getRecordDirectory());
        adapter = new AudioAdapter(getActivity());
        adapter.setData(audioList);
        adapter.setStatusListener(new StatusListener() {
            @Override
            public void onResult(String rsp, boolean isPlaying) {
                // isPlaying describes the tapped row: a row that is playing gets paused, and any
                // other row starts playing the path passed in rsp.
                if(isPlaying){
                    AudioPlayer.pause();
                }else{
                    playAudio(rsp);
                }
            }
            @Override
            public void onFailure(int state) {
            }
        });
        mAudioLv.setAdapter(adapter);
    }

    private void playAudio(String url){
        AudioPlayer.playWithoutErrorListener(url, this, this);
    }

    @OnClick({R.id.m_next_tv})
    public void onClick(View view) {
        if (view.getId() == R.id.m_next_tv) {
            // -1 means no row has been chosen; the dialog asks for a choice and the fragment stays
            // open.
            int pos = adapter.getSelectedPosition();
            if (pos == -1) {
                MessageDialog2 dialog = new MessageDialog2(getActivity());
                dialog.setTitle("出错了");
                dialog.setMessage("请先选择音频，然后才可以进入下一步！");
                dialog.addButton("知道了", 0, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            } else {
                Mp3Info info = audioList.get(pos);
                // A blank title falls back to the file name without its extension, so "note.mp3"
                // becomes "note".
                if (StringUtil.isEmpty(info.getTitle())) {
                    info.setTitle(FileUtil.removeExtension(info.getFileName()));
                }
                RefreshEvent event = new RefreshEvent<>("update_audio");
                event.setMp3Info(info);
                // The event is posted before finish(), so subscribers to the refresh tag receive
                // the chosen file as this screen closes.
                RxBus.get().post("refresh", event);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Frees the player as soon as a clip has played to its end.
        AudioPlayer.release();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, null);
        ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroy, which ties the bus subscription to the
        // fragment's lifetime.
        RxBus.get().register(this);
        setupList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    /**
     * 搜索设备下的音频文件
     *
     * @param path file目录路径
     */
    public void loadAudioFiles(String path) {
        try {
            // Backslashes are stripped from every path and name before use, so the url, file name
            // and title in each Mp3Info hold the cleaned strings. Directories are skipped, and an
            // IOException from the listing is printed while the entries already added stay in the
            // list.
            List<File> listFiles = FileUtil.listFiles(path + File.separator);
            for (int i = 0; i < listFiles.size(); i++) {
                String filePath = listFiles.get(i).getPath();
                filePath = filePath.replace("\\","");
                File file = new File(filePath);
                if (file.isFile()) {
                    if(isAudioFile(filePath)){
                        Mp3Info item = new Mp3Info();
                        item.setTitle(FileUtil.removeExtension(listFiles.get(i).getName()).replace("\\",""));
                        item.setUrl(listFiles.get(i).getPath().replace("\\",""));
                        item.setFileName(listFiles.get(i).getName().replace("\\",""));
                        item.setCreateTime(FileUtil.getFileModifiedTime(listFiles.get(i).getPath().replace("\\","")));
                        item.setDuration(AudioPlayer.getDuration(item.getUrl()));
                        audioList.add(item);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备的录音目录
     *
     * @return 手机录音存放目录
     */
    public String getRecordDirectory() {
        File sdDir = Environment.getExternalStorageDirectory();
        File path;
        // The manufacturer string is upper-cased before matching, so the case of the reported
        // brand does not matter. Brands not listed fall to the default branch, and two of the
        // listed brands share the Sounds folder.
        switch (CommonUtils.getBrand().toUpperCase()) {
            case "HUAWEI":
                path = new File(sdDir, "Sounds/");
                break;
            case "XIAOMI":
                path = new File(sdDir, "MIUI/sound_recorder/");
                break;
            case "VIVO":
                path = new File(sdDir, "Record/");
                break;
            case "OPPO":
                path = new File(sdDir, "Recordings/");
                break;
            case "MEIZU":
                path = new File(sdDir, "Recorder/");
                break;
            case "SAMSUNG":
                path = new File(sdDir, "Sounds/");
                break;
            default:
                path = new File(sdDir, "");
                break;
        }
        return path.getPath();
    }
}
