/*
 * One sound effect with a numeric id, a name, a URL path and a duration string. The class has
 * getters only, so values arrive through direct field access.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 一个音效
 */
public class SoundEffectBean {
    private long id;
    private String soundname;
    private String urlPath;
    private String duration;

    public long getId() {
        return id;
    }

    public String getSoundname() {
        return soundname;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getDuration() {
        return duration;
    }
}
