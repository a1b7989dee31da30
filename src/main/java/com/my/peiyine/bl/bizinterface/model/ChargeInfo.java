/*
 * One membership or character-pack product, with prices, quantity and subscription data held as
 * strings.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;

/**
 * 一个会员/字符包商品
 */
public class ChargeInfo implements Serializable {
    public String productId;
    public String productType;
    public String title;
    public String promotionPrice;
    public String price;
    public String quantity;
    /** "1" = 连续包月 */
    public String isSubscribe;
    /**
     * Only meaningful when isSubscribe is "1".
     */
    public String subscribePrice;

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * 数量的整数值；空或不是数字时为 0
     */
    public int getQuantityInt() {
        // Trims before parsing, so " 12 " gives 12. A null quantity throws NullPointerException
        // and "abc" throws NumberFormatException, and both are caught so the method returns 0.
        try {
            return Integer.parseInt(quantity.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getIsSubscribe() {
        return isSubscribe;
    }

    public String getSubscribePrice() {
        return subscribePrice;
    }
}
