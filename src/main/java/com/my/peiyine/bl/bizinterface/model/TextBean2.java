/*
 * One option with a title, hint text, numeric id and icon resource.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 选项：标题、提示文字、编号和图标
 */
public class TextBean2 {
    public String title;
    public String text;
    public int id;
    public int imgId;

    public TextBean2(String title, String text, int id, int imgId) {
        this.title = title;
        this.text = text;
        this.id = id;
        this.imgId = imgId;
    }
}
