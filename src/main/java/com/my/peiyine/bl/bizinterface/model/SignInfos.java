/*
 * One sign-in day, with a status string and the coin amount for that day.
 */
package com.my.peiyine.bl.bizinterface.model;

/**
 * 签到日：status "0"/"1"/"2"，当天的金币
 */
public class SignInfos {
    public String status;
    public String coin;
}
