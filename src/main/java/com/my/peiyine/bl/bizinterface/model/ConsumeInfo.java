/*
 * Membership usage and quota reply: remaining days, text counts and sizes for VIP and free use,
 * plus a status and a description, all as strings. Most fields are private with getters only. The
 * two monthly count fields are public and have no getter, so they are read directly.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 会员用量和额度（请求 1042）
 */
public class ConsumeInfo {
    private String upSVipMonths;
    private String vipDays;
    private String sVipDays;
    private String vipTextNum;
    private String freeTextNum;
    private String vipTextSize;
    private String freeTextSize;
    private String isShowText;
    public String viptextnumMonth;
    public String sviptextnumMonth;
    private String status;
    private String descInfo;

    public String getUpSVipMonths() {
        return upSVipMonths;
    }

    public String getVipDays() {
        return vipDays;
    }

    /**
     * The getter keeps the field's lower-case s in its name, getsVipDays.
     */
    public String getsVipDays() {
        return sVipDays;
    }

    public String getVipTextNum() {
        return vipTextNum;
    }

    public String getFreeTextNum() {
        return freeTextNum;
    }

    public String getVipTextSize() {
        return vipTextSize;
    }

    public String getFreeTextSize() {
        return freeTextSize;
    }

    public String getIsShowText() {
        return isShowText;
    }

    public String getStatus() {
        return status;
    }

    public String getDescInfo() {
        return descInfo;
    }
}
