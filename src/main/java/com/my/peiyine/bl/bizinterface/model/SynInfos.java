/*
 * Reply of the synthesis requests: URLs of the audio, subtitle and lyric outputs, the task id, and
 * the split text frames.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.util.List;

/**
 * 合成请求（1001 / 1012 / 1014 / 1017）的回复
 */
public class SynInfos {
    public String rawMp3Url;
    public String intactOssUrl;
    public String srtUrl;
    public String aigcSrtPath;
    public String ossLrcUrl;
    public String taskId;
    /** 长文本拆出的每一帧文本 */
    public List<String> serverUri;
    /**
     * The frame count as the server reports it.
     */
    public int totalFrames;
}
