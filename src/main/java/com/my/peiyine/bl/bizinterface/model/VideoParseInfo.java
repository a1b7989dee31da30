/*
 * Reply of short-video link parsing; the parsed address sits at data.url.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 短视频链接解析的回复
 */
public class VideoParseInfo {
    /**
     * Null when the reply has no data, so check it before calling getUrl.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
