/*
 * Reuses the local music picker with its own layout and the MediaStore video table, and asks
 * queryMedia for no artist column. Everything else is inherited, including import, where a video
 * path not ending in .mp3 goes through ffmpeg.
 */
package com.my.peiyine.ui.fragment;

import android.content.Context;
import android.provider.MediaStore;

import com.my.peiyine.R;
import com.my.peiyine.media.scan.AudioItem;

import java.util.List;

/**
 * Lists the device's videos; choosing one extracts its sound track (ffmpeg) into the local music
 * list and makes it the background music. Search, preview and choice work as in
 * LocalMusicSelectFragment.
 */
public class LocalVideoSelectFragment extends LocalMusicSelectFragment {

    @Override
    protected int layoutId() {
        return R.layout.fragment_local_video_select;
    }

    @Override
    protected List<AudioItem> loadItems(Context context) {
        return queryMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false);
    }
}
