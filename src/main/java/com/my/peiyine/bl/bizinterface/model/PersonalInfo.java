/*
 * One entry of the personal data collection log: display time, content and a separate timestamp
 * string.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 个人信息收集记录的一条：时间和内容
 */
public class PersonalInfo {
    public String time;
    public String content;
    public String timestamp;
}
