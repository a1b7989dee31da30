/*
 * Video-sample categories: a list of typeId and name pairs with getters only.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.util.List;

/**
 * 视频样本分类
 */
public class VideoSamplesType {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String typeId;
        private String name;

        public String getTypeId() {
            return typeId;
        }

        public String getName() {
            return name;
        }
    }
}
