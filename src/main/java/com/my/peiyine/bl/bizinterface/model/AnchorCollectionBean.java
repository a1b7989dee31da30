/*
 * Plain bean whose getters and setters only store and return the four values of one collected
 * anchor.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 收藏的主播，AnchorCollection 表的一行
 */
public class AnchorCollectionBean {
    /**
     * id is an int and anchorId a String. Each is set on its own; neither is derived from the
     * other.
     */
    private int id;
    private String anchorId;
    private String name;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
