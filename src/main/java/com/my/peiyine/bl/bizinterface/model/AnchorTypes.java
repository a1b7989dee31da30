/*
 * Serializable list of anchor categories, where each entry carries a name, a type and a tag as
 * strings. The outer list can be replaced through its setter. The entries expose getters only, so
 * their values come in through direct field access.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/**
 * 主播分类列表
 */
public class AnchorTypes implements Serializable {
    /**
     * Null until it is set or filled from a reply, so check it before iterating.
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean implements Serializable {
        private String name;
        private String type;
        private String tag;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getTag() {
            return tag;
        }
    }
}
