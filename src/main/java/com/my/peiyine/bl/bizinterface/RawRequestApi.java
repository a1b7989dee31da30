/*
 * Sends request code "1083" with no parameters and passes the outcome to a plain StatusCallback
 * without building any model. A status "0" response is handed on as the unmodified JSON text, so
 * the caller parses it itself.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直接请求数据
 */
public class RawRequestApi extends BaseApi {

    public RawRequestApi(Context context) {
        this.context = context;
    }

    public void fetchRaw(StatusCallback callback) {
        try {
            ApiClient.request(context, "1083", "", new StatusCallback() {

                @Override
                public void onFailed(String status) {
                    // The transport status string is dropped, and the caller gets the localized
                    // network_error text instead.
                    callback.onFailed(context.getString(R.string.network_error));
                }

                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        // A missing "status" key throws JSONException, which the catch below
                        // handles.
                        String status = jsonObj.getString("status");
                        if (status.equals("0")) {
                            callback.onSuccess(json);
                        } else if (status.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                        } else {
                            // Any status other than "0" or "100027" passes the server's "descinfo"
                            // text through as the failure message.
                            callback.onFailed(jsonObj.getString("descinfo"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String type, String msg) {
                    // The two-argument failure is handed to ReportUtils with this anonymous
                    // callback, not to the caller's callback.
                    ReportUtils.notifyFailed(this, type, msg);
                }
            });
        } catch (Exception e) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }
}
