/*
 * Plain data holder for one row of the local music table, with public fields set directly.
 */
package com.my.peiyine.media.scan;

/**
 * 一个本地音频文件（本地音乐表的一行）
 */
public class AudioItem {
    public int id;
    public String singer;
    public String name;
    public String path;
    public String pathUrl;
    /** 时长，毫秒 */
    public int duration;
    /** 大小，字节 */
    public long size;
}
