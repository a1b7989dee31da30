/*
 * A user review on the membership page: name, hint line, text and avatar resource id.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 会员页的一条用户评价
 */
public class CommentBean {
    public String name;
    public String hint;
    public String comment;
    /** 头像图片资源 */
    public int head;
}
