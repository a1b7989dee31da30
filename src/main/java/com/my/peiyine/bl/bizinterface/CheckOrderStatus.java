/*
 * Asks the server, through ApiClient.post with code "1091", for the state of one order and reduces
 * the JSON reply to a single StatusCallback outcome. The request body is the order number plus an
 * isCheck flag, serialized by JsonUtils. The inner callback reads the reply's status field, while
 * transport failures are forwarded unchanged or passed to ReportUtils.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * check order status
 */
public class CheckOrderStatus extends BaseApi {

    public CheckOrderStatus(Context context) {
        this.context = context;
    }

    public void checkOrder(String outTradeNo, final StatusCallback callback) {
        try {
            HashMap<String, Object> conditionMap = new HashMap<>();
            conditionMap.put("out_trade_no", outTradeNo);//订单号
            conditionMap.put("isCheck", "1");
            // Status "0" passes the result field on; "100027" gets a fixed permission/upgrade
            // message; any other code hands the server's descinfo text to the caller.
            ApiClient.post(context, "1091", JsonUtils.toJson(conditionMap), new StatusCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonResult = new JSONObject(response);
                        String status = jsonResult.getString("status");
                        if (status.equals("0")) {
                            callback.onSuccess(jsonResult.getString("result"));
                        } else if (status.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                        } else {
                            callback.onFailed(jsonResult.getString("descinfo"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String message) {
                    callback.onFailed(message);
                }

                @Override
                public void onFailed(String url, String message) {
                    // This goes to ReportUtils with the inner callback itself, not the caller's,
                    // so the caller gets no call on this path.
                    ReportUtils.notifyFailed(this, url, message);
                }

            });
        } catch (Exception e) {
            // Errors thrown while building or posting the request surface as the localized network
            // error string.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

}
