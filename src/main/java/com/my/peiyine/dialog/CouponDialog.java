/*
 * Builds the coupon dialog and tracks the chosen pay channel. The constructor sets up the layout
 * and the channel rows. The caller then supplies the coupons and the plan through the setters,
 * calls setupCoupon (or refresh) to fill the texts, and reads getType when paying. The channel
 * choice lives only in payType and is drawn by choosePayType as a pair of selected and unselected
 * icons.
 */
package com.my.peiyine.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BottomDialog;
import com.my.peiyine.bl.bizinterface.model.ChargeInfo;
import com.my.peiyine.bl.bizinterface.model.CouponInfos;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.utils.strings.StringUtil;

/**
 * Coupon offered when the user leaves the charge screen without buying: the coupon (or the
 * newcomer coupon), its validity, the offered plan's price after the coupon, and the pay channel
 * (1 WeChat Pay, 2 Alipay). The screen wires close / submit / buy-now and starts the payment.
 */
public class CouponDialog extends BottomDialog.BottomDialogBuilder<CouponDialog> {
    /** Coupons apply to plans of at least this price, as on the charge screens. */
    private static final float MIN_PRICE_FOR_COUPON = 90;

    private CouponInfos coupon;
    private CouponInfos newcomerCoupon;
    private ChargeInfo chargeInfo;
    /**
     * Starts on Alipay, so a selected channel remains even when the WeChat row is hidden by the
     * remote config.
     */
    private int payType = 2;

    public CouponDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_coupon);
        setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        if (!RemoteConfig.getInstance().isShowWechatPay()) {
            findViewById(R.id.m_wechat_ll).setVisibility(View.GONE);
        }
        findViewById(R.id.m_wechat_ll).setOnClickListener(v -> choosePayType(1));
        findViewById(R.id.m_alipay_ll).setOnClickListener(v -> choosePayType(2));
        choosePayType(payType);
    }

    public void setCoupon(CouponInfos coupon) {
        this.coupon = coupon;
    }

    public void setNewcomerCoupon(CouponInfos newcomerCoupon) {
        this.newcomerCoupon = newcomerCoupon;
    }

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    /** Pay channel chosen in the dialog: 1 WeChat Pay, 2 Alipay. */
    public int getType() {
        return payType;
    }

    public int getPayType() {
        return getType();
    }

    /** Fills the coupon and the price after the coupon into the dialog. */
    public void setupCoupon() {
        // The regular coupon wins over the newcomer one for display; with neither set, the coupon
        // texts keep whatever they held before.
        CouponInfos shown = coupon != null ? coupon : newcomerCoupon;
        TextView couponPriceTv = (TextView) findViewById(R.id.m_coupon_price_tv);
        TextView couponDescTv = (TextView) findViewById(R.id.m_coupon_desc_tv);
        TextView couponTimeTv = (TextView) findViewById(R.id.m_coupon_time_tv);
        TextView priceTv = (TextView) findViewById(R.id.m_price_tv);
        if (shown != null) {
            couponPriceTv.setText("¥" + CommonUtils.formatNumber("#.##", shown.price));
            couponDescTv.setText(shown.desc);
            if (StringUtil.isEmpty(shown.end_time)) {
                couponTimeTv.setText("");
            } else {
                couponTimeTv.setText("有效期至 " + CommonUtils.formatTimestamp(shown.end_time, "yyyy-MM-dd HH:mm"));
            }
        }
        // Without a plan no price line is shown; setupCoupon may run again later, and it makes the
        // line visible once a plan is set.
        if (chargeInfo == null) {
            priceTv.setVisibility(View.GONE);
            return;
        }
        // The promotion price is a string; a value that is not a number makes Float.parseFloat
        // throw NumberFormatException here.
        float price = Float.parseFloat(chargeInfo.getPromotionPrice());
        float finalPrice = price;
        // Example: a promotion price of 98 with a coupon of 10 and no newcomer coupon passes 98 ≥
        // 90, so finalPrice becomes 88.0. At 68 the threshold is not met, and the after-coupon and
        // original prices are equal. Every coupon that is set is subtracted.
        if (price >= MIN_PRICE_FOR_COUPON) {
            if (coupon != null) {
                finalPrice -= Float.parseFloat(coupon.price);
            }
            if (newcomerCoupon != null) {
                finalPrice -= Float.parseFloat(newcomerCoupon.price);
            }
        }
        priceTv.setVisibility(View.VISIBLE);
        priceTv.setText(chargeInfo.getTitle() + "  券后价 ¥" + CommonUtils.formatNumber("#.##", "" + finalPrice)
                + "（原价 ¥" + CommonUtils.formatNumber("#.##", chargeInfo.getPromotionPrice()) + "）");
    }

    public void refresh() {
        setupCoupon();
    }

    /**
     * Stores the channel and swaps both icons, so exactly one row looks selected for type 1 or 2;
     * any other value leaves both unselected.
     */
    private void choosePayType(int type) {
        payType = type;
        ((ImageView) findViewById(R.id.m_choose_wx_iv)).setImageResource(type == 1 ? R.mipmap.icon_choice_pay : R.mipmap.icon_unchice_pay);
        ((ImageView) findViewById(R.id.m_choose_ali_iv)).setImageResource(type == 2 ? R.mipmap.icon_choice_pay : R.mipmap.icon_unchice_pay);
    }
}
