package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.StatusCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's coupons through request "1151" with an empty body; onSuccess gets the whole reply
 * (model.CouponInfos, list in coupo) only when status is "0".
 */
public class CouponApi extends BaseApi {

    public CouponApi(Context context) {
        this.context = context;
    }

    public void fetch(StatusCallback callback) {
        getCoupon(callback);
    }

    public void getCoupon(final StatusCallback callback) {
        try {
            ApiClient.request(context, "1151", "", new StatusCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        String status = jobj.getString("status");
                        if (status.equals("0")) {
                            callback.onSuccess(response);
                        } else if (status.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                        } else {
                            callback.onFailed(jobj.getString("descinfo"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String descInfo) {
                    callback.onFailed(descInfo);
                }

                @Override
                public void onFailed(String status, String descInfo) {
                    callback.onFailed(status, descInfo);
                }
            });
        } catch (Exception ex) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }
}
