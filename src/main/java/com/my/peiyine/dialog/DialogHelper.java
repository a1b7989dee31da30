package com.my.peiyine.dialog;

/**
 * 打开支付页时的 intent 参数值。
 */
public class DialogHelper {
    /** "type" 的值：金币不足，去充值金币 */
    public static final String TYPE_PAY = "pay";
}
