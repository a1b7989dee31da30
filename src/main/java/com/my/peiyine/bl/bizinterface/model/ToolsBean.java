/*
 * One entry on the tools page, with an id, an icon resource, a name and a badge string. All four
 * are set once in the constructor and read through getters.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 工具页的一个工具：编号、图标、名称、角标
 */
public class ToolsBean {
    private int id;
    private int icon;
    private String name;
    private String badge;

    /**
     * The badge is stored as given, and null is accepted.
     */
    public ToolsBean(int id, int icon, String name, String badge) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.badge = badge;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getBadge() {
        return badge;
    }
}
