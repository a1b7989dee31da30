/*
 * One AI-writing record of question and answer, with its local row id and type.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.io.Serializable;

/**
 * 一篇 AI 写作：问题和回答；type 1 = 创作，2 = 伪原创
 */
public class WriteInfo implements Serializable {
    /** 本地数据库行号 */
    public int id;
    public String question;
    public String answer;
    public int type;
}
