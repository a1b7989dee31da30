/*
 * One illustrated step: an HTML title and an image URL.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 图文步骤：标题（HTML）和图片地址
 */
public class TextBean {
    public String title;
    public String imageUrl;

    public TextBean(String title, String imageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
    }
}
