/*
 * Recording samples as a list of items, each with a category id, a title and the text to read.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.util.List;

/**
 * 录音样本（请求 1024）
 */
public class RecordSamples {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * Getters only, so values come in through direct field access; the list itself may be null.
     */
    public static class ItemsBean {
        private String typeId;
        private String title;
        private String text;

        public String getTypeId() {
            return typeId;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }
}
