/*
 * Plain data record of one music or effect file; Gson writes and reads its public fields when
 * DownloadManage saves and loads the task list.
 */
package com.my.peiyine.base.download;

import java.io.Serializable;

/**
 * 一个背景音乐 / 音效文件：从哪里来（商店下载、本地导入、内置资源）、存在哪里、下载到哪一步
 */
public class DownloadTask implements Serializable {
    public enum TaskFrom {
        /** 在线商店下载 */
        Store,
        /** 本地导入的文件 */
        Local,
        /** 应用内置的 raw 资源 */
        Raw
    }

    public enum Status {
        Waiting,
        Downloading,
        Paused,
        Finished,
        Error
    }

    /**
     * Key that DownloadManage uses to find and replace tasks.
     */
    public String id;
    public String md5;
    /**
     * Null or empty means there is nothing to fetch, and the file must already be at localPath.
     */
    public String url;
    public String name;
    public String localPath;
    public String extension;
    /** 大小（MB）或时长的文字 */
    public String size;
    /** 使用所需的积分 */
    public int score;
    public int rawId;
    public TaskFrom taskFrom = TaskFrom.Store;
    public Status status = Status.Waiting;
    public long downloadedLength;
    /**
     * In bytes; -1 while downloading when the server sends no length.
     */
    public long totalLength;
}
