/*
 * Coupon data with price, description and validity window in seconds; coupo nests more objects of
 * the same type.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券；coupo 是服务端给的券列表
 */
public class CouponInfos implements Serializable {
    public String price;
    public String desc;
    /** 开始时间，秒 */
    public String start_time;
    /** 结束时间，秒 */
    public String end_time;
    public List<CouponInfos> coupo;

    /**
     * 结束时间还没到的券可用
     */
    public boolean getAvailable() {
        try {
            // Compares seconds with seconds: with end_time "5000" the coupon stays available while
            // the current millis divided by 1000 is below 5000. A null or non-numeric end_time
            // throws and yields false.
            return Long.parseLong(end_time) > System.currentTimeMillis() / 1000L;
        } catch (Exception e) {
            return false;
        }
    }
}
