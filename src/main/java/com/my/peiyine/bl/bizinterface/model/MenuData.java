/*
 * Menu entry that pairs an image resource id with a name; both are set only by the constructor.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 菜单项：图标和名称
 */
public class MenuData {
    private int menuImgId;
    private String menuName;

    public MenuData(int menuImgId, String menuName) {
        this.menuImgId = menuImgId;
        this.menuName = menuName;
    }

    public int getMenuImgId() {
        return menuImgId;
    }

    public String getMenuName() {
        return menuName;
    }
}
