/*
 * Invite summary: invitor nests the same type, and counts and amounts are strings.
 */
package com.my.peiyine.bl.bizinterface.model;

import java.util.List;

/**
 * 邀请信息：邀请人数、累计和可提现的金额、邀请人
 */
public class InviteInfo {
    public List<InviteInfo> invitor;
    public String inviteNum;
    public String totalCash;
    public String cash;
}
