/*
 * Wrapper holding the list of subscription contracts.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.util.List;

/**
 * 签约记录列表
 */
public class SubscribeData {
    public List<SubscribeBean> data;
}
