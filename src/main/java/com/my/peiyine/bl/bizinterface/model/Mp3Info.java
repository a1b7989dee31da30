/*
 * A local audio or video file entry with title, file name, path, artist, creation time and
 * duration. Every field has a plain getter and setter, and no value is checked. The duration is
 * the only numeric field.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;

/**
 * 一个本地音频/视频文件
 */
public class Mp3Info implements Serializable {
    private String title;
    private String fileName;
    /** 文件路径 */
    private String url;
    private String artist;
    /**
     * Kept as a string; this class fixes no format for it.
     */
    private String createTime;
    /** 时长，毫秒 */
    private long duration;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Milliseconds, so 185000 means 3 min 5 s.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
