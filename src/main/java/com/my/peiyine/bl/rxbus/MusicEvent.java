package com.my.peiyine.bl.rxbus;

/**
 * RxBus "music" 标签上的播放指令与播放状态："play_music_pcm" 播放、"pause_music_pcm" 暂停，
 * PlayerService 播完时发 "play_finish"。
 */
public class MusicEvent {

    public String action;
    /** 混音后的音频路径（优先播放） */
    public String mixPcmFileName;
    /** 未混音的音频路径 */
    public String rawPcmFileName;
    public String mixOldFileName;
    /** 本地文件都不存在时播放的地址 */
    public String url;
    public String uploadId;
    public boolean ready;
    public int startMs;
    /** 0 表示播到结尾 */
    public int endMs;
    public int durationMs;

    public MusicEvent(String action) {
        this.action = action;
    }
}
