/*
 * One sample recording of a voice anchor: id, anchor name, price, icon, sample URL, name and
 * category, all as strings.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;

/**
 * 真人主播的一条样音
 */
public class RealSampleInfo implements Serializable {
    public String id;
    public String anchorname;
    public String price;
    public String icon;
    public String sampleurl;
    public String name;
    /** 样音分类 */
    public String type;
}
