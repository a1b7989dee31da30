/*
 * Scans the device for audio files, lists them, and plays a preview when a row reports a tap. The
 * adapter owns the selection and the play state, and this fragment reacts through the
 * StatusListener. On next, the selected item is returned to the host activity with RESULT_OK, and
 * the host is finished. The item is given a title from its file name when it has none. The player
 * is released on completion, before leaving and when the view is destroyed.
 */
package com.my.peiyine.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.callback.listener.StatusListener;
import com.my.peiyine.cloud.file.AudioPlayer;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.media.scan.MusicScanner;
import com.my.peiyine.ui.adapter.AudioAdapter;
import com.my.utils.strings.StringUtil;

import java.util.List;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * 导入音频页的本地音频列表：点一行试听并选中，“下一步”把选中的音频（Mp3Info，键 "data"）
 * 作为结果交回宿主页并关闭
 */
public class AudioSelectionFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private AudioAdapter audioAdapter;
    private List<Mp3Info> mp3Infos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        ListView audioLv = view.findViewById(R.id.m_audio_lv);
        // The scanned list is kept here so onNext can map the adapter's selected position back to
        // the same item.
        mp3Infos = MusicScanner.queryAllMp3Infos(requireActivity());
        audioAdapter = new AudioAdapter(requireActivity());
        audioAdapter.setData(mp3Infos);
        audioAdapter.setStatusListener(new StatusListener() {
            @Override
            public void onResult(String fileName, boolean isPlaying) {
                // isPlaying is the row's state before the tap. A playing row pauses; otherwise the
                // file starts by name, with this fragment as the prepared and completion listener.
                if (isPlaying) {
                    AudioPlayer.pause();
                } else {
                    AudioPlayer.playWithoutErrorListener(fileName, AudioSelectionFragment.this, AudioSelectionFragment.this);
                }
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
        audioLv.setAdapter(audioAdapter);
        view.findViewById(R.id.m_next_tv).setOnClickListener(v -> onNext());
        return view;
    }

    private void onNext() {
        int position = audioAdapter.getSelectedPosition();
        // A value of -1 means no row is selected, and the host stays open.
        if (position == -1) {
            ToastUtil.show(requireActivity(), "请先选择音频！");
            return;
        }
        // The preview stops before leaving, so the audio does not outlive the screen.
        AudioPlayer.release();
        Mp3Info info = mp3Infos.get(position);
        // A file without a title gets one derived from its file name, so the receiver has a name
        // to show.
        if (StringUtil.isEmpty(info.getTitle())) {
            info.setTitle(FileUtil.getTitleFromFileName(info.getFileName()));
        }
        Intent intent = new Intent();
        intent.putExtra("data", info);
        requireActivity().setResult(Activity.RESULT_OK, intent);
        requireActivity().finish();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts only once the player reports it is prepared.
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Once a preview ends, the player is released rather than kept for the next tap.
        AudioPlayer.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released along with the view, since the rows that control it go away too.
        AudioPlayer.release();
    }
}
