/*
 * Lists the device's MP3 tracks, plays or pauses one from its row, and returns the chosen track to
 * another screen. initAudioList fills mp3Infos from MusicScanner and gives the same list to the
 * adapter, whose status callback drives AudioPlayer. The next button reads the adapter's selected
 * position, uses it as an index into mp3Infos, posts that track on the RxBus "refresh" tag and
 * closes the activity. Registration with RxBus happens in onCreateView and is undone in onDestroy.
 */
package com.my.peiyine.ui.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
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
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.dialog.MessageDialog2;
import com.my.peiyine.media.scan.MusicScanner;
import com.my.peiyine.ui.adapter.AudioAdapter;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaFragment extends Fragment implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{
    @BindView(R.id.m_audio_lv)
    ListView         mAudioLv;


    AudioAdapter audioAdapter;
    /**
     * Replaced by the scan result in initAudioList, and the adapter receives this same list, so
     * its positions index into it.
     */
    List<Mp3Info> mp3Infos = new ArrayList<>();


    /**
     * This fragment is passed as both listeners: onPrepared starts playback and onCompletion
     * releases the player.
     */
    private void playFile(String fileName){
        AudioPlayer.playWithoutErrorListener(fileName,this,this);
    }
    private void initAudioList(){
        // Runs from onCreateView after binding, because mAudioLv must already be set before
        // setAdapter is called.
        mp3Infos = MusicScanner.queryAllMp3Infos(getActivity());
        audioAdapter = new AudioAdapter(getActivity());
        audioAdapter.setData(mp3Infos);
        audioAdapter.setStatusListener(new StatusListener() {
            @Override
            public void onResult(String fileName, boolean isPlaying) {
                // isPlaying describes the tapped row, so a playing row is paused and any other row
                // starts playing its file.
                if(isPlaying){
                    AudioPlayer.pause();
                }else {
                    playFile(fileName);
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
        mAudioLv.setAdapter(audioAdapter);

    }
    @OnClick
    public void onClick(View view){
        switch (view.getId()){

            case R.id.m_next_tv:
                // A value of -1 means no row is selected, so the user sees an error dialog and
                // stays on this screen.
                int position = audioAdapter.getSelectedPosition();
                if(position==-1){
                    final MessageDialog2 dialog2 = new MessageDialog2(getActivity());
                    dialog2.setTitle("出错了");
                    dialog2.setMessage("请先选择音频，然后才可以进入下一步！");
                    dialog2.setButton("知道了", 0, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                        }
                    });
                    dialog2.show();
                }else {
                    Mp3Info info = mp3Infos.get(position);
                    // A track with an empty title gets one taken from its file name before it is
                    // sent.
                    if(StringUtil.isEmpty(info.getTitle())){
                        info.setTitle(FileUtil.getTitleFromFileName(info.getFileName()));
                    }
                    RefreshEvent event = new RefreshEvent("update_audio");
                    event.setData(info);
                    // Subscribers to the "refresh" tag receive an event with action "update_audio"
                    // that carries the selected Mp3Info.
                    RxBus.get().post("refresh",event);
                    getActivity().finish();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        AudioPlayer.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the root's XML layout params are not applied against container.
        View view = inflater.inflate(R.layout.fragment_media,null);
        ButterKnife.bind(this,view);
        RxBus.get().register(this);
        initAudioList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView and releases the shared AudioPlayer as the
        // fragment goes away.
        RxBus.get().unregister(this);
        AudioPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts only here, once preparation has finished.
        mediaPlayer.start();
    }

}
