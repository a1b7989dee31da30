/*
 * One cloud work or album as the server returns it. Every field, including fee, time and
 * textlength, is a plain string, so any numeric use needs parsing by the caller.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;

/**
 * 云端作品 / 专辑
 */
public class CloudDetails implements Serializable {
    public String id;
    public String status;
    public String title;
    public String description;
    public String descinfo;
    public String audiourl;
    public String shareurl;
    public String lrcurl;
    public String fee;
    public String iconurl;
    public String ischeck;
    public String checkstatus;
    public String type;
    public String typename;
    public String time;
    public String text;
    public String anchor;
    public String authorid;
    public String textlength;
}
