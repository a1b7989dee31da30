/*
 * Text samples as a list of items, each with a category id, a voice id and the sample text.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.util.List;

/**
 * 文案样本（请求 1025）
 */
public class TextSamples {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * Getters only; the outer list may be null when the reply has none.
     */
    public static class ItemsBean {
        private String typeId;
        private String voiceId;
        private String text;

        public String getTypeId() {
            return typeId;
        }

        public String getVoiceId() {
            return voiceId;
        }

        public String getText() {
            return text;
        }
    }
}
