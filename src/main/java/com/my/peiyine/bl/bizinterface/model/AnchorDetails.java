/*
 * Models the real-anchor list: anchors pairs each anchor with its own samples, and samples holds a
 * separate list of RealSampleInfo. All of these classes are Serializable.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/**
 * 真人主播列表（请求 1101）
 */
public class AnchorDetails implements Serializable {
    private List<AnchorsBean> anchors;
    /**
     * A top-level list, independent of the per-anchor sample lists inside anchors.
     */
    private List<RealSampleInfo> samples;

    public List<AnchorsBean> getAnchors() {
        return anchors;
    }

    public void setAnchors(List<AnchorsBean> anchors) {
        this.anchors = anchors;
    }

    public List<RealSampleInfo> getSamples() {
        return samples;
    }

    public void setSamples(List<RealSampleInfo> samples) {
        this.samples = samples;
    }

    /**
     * The nested AnchorBean and SampleBean share their simple names with AnchorDetail's nested
     * classes but are different types, so code that uses both must qualify them.
     */
    public static class AnchorsBean implements Serializable {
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
            /** 价格表 "字数,价格|…" */
            private String price;
            private String icon;
            private String desc;
            private String introduce;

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

            /**
             * Returns the raw price table text; this class never splits or checks it.
             */
            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getIntroduce() {
                return introduce;
            }

            public void setIntroduce(String introduce) {
                this.introduce = introduce;
            }
        }

        /**
         * Holds only a name and a url, unlike AnchorDetail.SampleBean, which also has style and
         * degree.
         */
        public static class SampleBean implements Serializable {
            private String name;
            private String url;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
