/*
 * Shared reply wrapper; each caller reads only the field that matches its request.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.util.List;

/**
 * 几个请求共用的回复外壳
 */
public class Data {
    /** 商品列表（ChargeInfoFetcher） */
    public List<ChargeInfo> product;
    /** 专辑分类（请求 3006） */
    public List<CloudDetails> data;
    /** AI 写作额度 */
    public AiBean ai;
    /** 真人配音订单（请求 1082） */
    public List<RealInfo> order;

    /**
     * Limit and num pairs for the ai, senior and original writing tiers, all strings.
     */
    public static class AiBean {
        public String ailimit;
        public String ainum;
        public String seniorlimit;
        public String seniornum;
        public String originallimit;
        public String originalnum;
    }
}
