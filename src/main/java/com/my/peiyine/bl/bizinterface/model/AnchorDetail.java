/*
 * Holds one anchor's details and its list of samples as plain fields with accessors. The class and
 * both nested beans are Serializable, so the whole tree can go through Java serialization.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/**
 * 主播详情：主播信息和它的情绪样音
 */
public class AnchorDetail implements Serializable {
    /**
     * Both nested classes implement Serializable. A field of a type that is not serializable would
     * make serializing AnchorDetail throw NotSerializableException.
     */
    private AnchorBean anchor;
    private List<SampleBean> sample;

    public AnchorBean getAnchor() {
        return anchor;
    }

    public void setAnchor(AnchorBean anchor) {
        this.anchor = anchor;
    }

    public List<SampleBean> getSample() {
        return sample;
    }

    public void setSample(List<SampleBean> sample) {
        this.sample = sample;
    }

    public static class AnchorBean implements Serializable {
        private String id;
        private String name;
        /**
         * character, type, tag, icon and issrt have getters but no setters. They stay null unless
         * something fills the fields directly, such as field-level deserialization.
         */
        private String character;
        private String type;
        private String url;
        /** "1" = SVIP 主播 */
        private String issvip;
        private String tag;
        private String icon;
        private String lg;
        private String issrt;
        private String degree;
        /**
         * Flags such as isEmotion are Strings, so they must be compared as text, not as booleans.
         */
        private String isEmotion;
        /**
         * style and degree also appear on SampleBean; the two copies are not linked.
         */
        private String style;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCharacter() {
            return character;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIssvip() {
            return issvip;
        }

        public void setIssvip(String issvip) {
            this.issvip = issvip;
        }

        public String getTag() {
            return tag;
        }

        public String getIcon() {
            return icon;
        }

        public String getLg() {
            return lg;
        }

        public void setLg(String lg) {
            this.lg = lg;
        }

        public String getIssrt() {
            return issrt;
        }

        public String getDegree() {
            return degree;
        }

        public void setDegree(String degree) {
            this.degree = degree;
        }

        public String getIsEmotion() {
            return isEmotion;
        }

        public void setIsEmotion(String isEmotion) {
            this.isEmotion = isEmotion;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }
    }

    /**
     * Read-only to other code: every field has a getter and none has a setter.
     */
    public static class SampleBean implements Serializable {
        private String name;
        private String url;
        private String style;
        private String degree;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getStyle() {
            return style;
        }

        public String getDegree() {
            return degree;
        }
    }
}
