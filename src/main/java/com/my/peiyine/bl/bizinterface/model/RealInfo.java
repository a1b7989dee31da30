/*
 * A real-voice dubbing order as both the server and the local database hold it. Two identifiers
 * live side by side: the int ID is the database row, and the string id is the order.
 * downloadRealInfoMp3 looks up the row by id and inserts when the ID it gets back is 0, otherwise
 * it updates. Prices, fees and lengths are strings.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;

/**
 * 真人配音订单
 */
public class RealInfo implements Serializable {
    /** 本地数据库行号，0 = 没有保存过 */
    public int ID;
    /** 订单 id（本地数据库的 realId） */
    public String id;
    public String out_trade_no;
    public String originTradeNo;
    public String status;
    public String fee;
    public String paid;
    public String giftcard;
    public String isaudition;
    public String auditionurl;
    public String anchorid;
    public String anchorname;
    /** 价格表 "字数,价格|…" */
    public String anchorprice;
    public String anchorPic;
    public String samplename;
    public String sampleurl;
    public String text;
    public String textlength;
    public String bgmurl;
    public String bgmname;
    public String videourl;
    public String note;
    public String telephone;
    /**
     * Set to the downloaded result file name before the row is stored.
     */
    public String mp3worksName;
    public String resulturl;
    public String title;
    public String shareUrl;
    public String duration;
}
