/*
 * Fetches coupons through sReply, so only replies with status "0" reach onSuccess; everything else
 * arrives as onFailed text.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.StatusCallback;

/**
 * The user's coupons through request "1151" with an empty body; onSuccess gets the whole reply
 * (model.CouponInfos, list in coupo) only when status is "0".
 */
public class CouponApi extends BaseApi {

    public CouponApi(Context context) {
        this.context = context;
    }

    /**
     * Alias of getCoupon; both take the same path.
     */
    public void fetch(StatusCallback callback) {
        getCoupon(callback);
    }

    public void getCoupon(final StatusCallback callback) {
        try {
            ApiClient.request(context, "1151", "", sReply(callback));
        } catch (Exception ex) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }
}
