/*
 * A lazily created singleton that reads one boolean preference through PrefsHelper, using the
 * application instance.
 */
package com.my.peiyine.cloud.setting;

import com.my.peiyine.MyApplication;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/**
 * 优惠券的显示设置（保存在 PrefsHelper 的 "coupon_hidden"，默认显示）。
 */
public class CouponSettings {
    private static final String KEY_COUPON_HIDDEN = "coupon_hidden";
    private static CouponSettings instance;

    public static synchronized CouponSettings getInstance() {
        if (instance == null) {
            instance = new CouponSettings();
        }
        return instance;
    }

    /** 为 true 时会员页不显示领到的优惠券 */
    public boolean isCouponHidden() {
        // false is passed as the default, and the Object result is cast and unboxed to boolean.
        return (boolean) PrefsHelper.get(MyApplication.getInstance(), KEY_COUPON_HIDDEN, false);
    }
}
