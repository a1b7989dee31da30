/*
 * Text-sample categories: a list of typeId and name pairs with getters only.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.util.List;

/**
 * 文案样本分类（请求 1026）
 */
public class TextSamplesType {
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
