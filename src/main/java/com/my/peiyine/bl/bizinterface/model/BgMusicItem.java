/*
 * One online background track. Every field, including the points score and the size in MB, is a
 * public string with a matching getter and setter, so callers must parse score and size before
 * comparing or adding them.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;

/**
 * 一首在线背景音乐
 */
public class BgMusicItem implements Serializable {
    public String id;
    public String name;
    /** 下载所需的积分 */
    public String score;
    /** 大小（MB） */
    public String size;
    /**
     * Where the track is fetched from; nothing in this class checks it.
     */
    public String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
