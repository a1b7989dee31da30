/*
 * Plays one path at a time in a supplied VideoView, stopping whatever it played before; a null
 * view or an empty path makes play do nothing.
 */
package com.my.peiyine.bl.tts;

import android.net.Uri;
import android.widget.VideoView;

import java.io.File;

/**
 * 预览选中的视频：本地路径或网络地址交给 VideoView 播放。
 */
public class VideoManager {

    private final VideoView videoView;

    public VideoManager(VideoView videoView) {
        this.videoView = videoView;
    }

    public void play(String path) {
        if (videoView == null || path == null || path.isEmpty()) {
            return;
        }
        videoView.stopPlayback();
        // An existing file is played by path; anything else, including a path to a missing file,
        // is parsed and tried as a URI.
        if (new File(path).exists()) {
            videoView.setVideoPath(path);
        } else {
            videoView.setVideoURI(Uri.parse(path));
        }
        videoView.requestFocus();
        videoView.start();
    }
}
