/*
 * Video dubbing samples, each with an anchor name, a video URL and a title.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.util.List;

/**
 * 视频配音样本
 */
public class VideoSamples {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * Getters only; values come in through direct field access.
     */
    public static class ItemsBean {
        private String anchorname;
        private String videourl;
        private String title;

        public String getAnchorname() {
            return anchorname;
        }

        public String getVideourl() {
            return videourl;
        }

        public String getTitle() {
            return title;
        }
    }
}
