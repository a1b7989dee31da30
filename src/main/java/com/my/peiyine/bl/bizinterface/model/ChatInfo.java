/*
 * Reply of the AI-writing requests: a status code, a message, and a data part holding the list of
 * generated texts.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.util.List;

/**
 * AI 写作（请求 1005 / 1008）的回复：code 200 成功，400 失败
 */
public class ChatInfo {
    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public List<String> results;
    }
}
