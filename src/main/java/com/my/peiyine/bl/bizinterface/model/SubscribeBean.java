/*
 * One monthly-subscription contract: id, title, fee, deduction date and status, all as strings.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;

/**
 * 连续包月的签约记录；status "1" = 生效中
 */
public class SubscribeBean implements Serializable {
    public String id;
    public String title;
    public String fee;
    /** 扣款日期 "yyyy-MM-dd" */
    public String deducttime;
    public String status;
}
