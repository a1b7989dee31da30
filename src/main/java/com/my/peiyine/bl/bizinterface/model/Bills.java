/*
 * Bill history as a Serializable list of entries. Each entry holds fee, time, trade number, type,
 * description and lvl as strings, plus a UI-only expanded flag.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/**
 * 账单记录（请求 1030 / 1055）
 */
public class Bills implements Serializable {
    /**
     * Null until it is set or filled, so an empty reply needs a null check before iterating.
     */
    private List<HistoryBean> history;

    public List<HistoryBean> getHistory() {
        return history;
    }

    public void setHistory(List<HistoryBean> history) {
        this.history = history;
    }

    /**
     * Only fee and time have setters; the other fields are read-only through this API.
     */
    public static class HistoryBean implements Serializable {
        private String fee;
        private String time;
        private String tradeno;
        private String type;
        private String description;
        private String lvl;
        /** 只在界面上用：列表项是否展开 */
        private transient boolean expanded;

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTradeno() {
            return tradeno;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public String getLvl() {
            return lvl;
        }

        /**
         * The flag is transient, so Java serialization skips it and a deserialized entry always
         * reads false, which means collapsed.
         */
        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }
}
