/*
 * One category of online background music: its id, its name and its tracks.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一类在线背景音乐
 */
public class BgMusicItems implements Serializable {
    public String typeid;
    public String typename;
    /**
     * Starts as an empty list instead of null.
     */
    public List<BgMusicItem> item = new ArrayList<>();
}
