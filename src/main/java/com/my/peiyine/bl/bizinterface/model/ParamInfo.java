/*
 * Request body shared by login and AI writing. Login fills the auth and profile strings, and AI
 * writing fills content, conditions and the optional flags.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.util.List;

/**
 * 请求参数：登录（auth*、资料）和 AI 写作（content 等）共用。
 * AI 的几个参数用包装类型，没设置时 Gson 不写出它们。
 */
public class ParamInfo {
    public String authtype;
    public String authname;
    public String authpassword;
    public String authunionid;
    public String name;
    public String sex;
    public String photo;
    public String qq;
    public String telephone;
    public String weixin;
    public String email;

    public String content;
    public List<String> conditions;
    public String changeType;
    /**
     * Wrapper types stay null when unset, whereas boolean or int would always carry false or 0.
     */
    public Boolean isSecProduce;
    public Integer intensity;
}
