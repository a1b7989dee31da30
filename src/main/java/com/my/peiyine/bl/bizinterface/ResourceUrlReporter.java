/*
 * Reports a resource URL to service "1108" through ApiClient and passes the raw reply to the
 * caller on success. This service's reply is judged by a "code" field, where "200" means success
 * and "100027" becomes a fixed message asking the user to check permissions or upgrade; any other
 * code passes descinfo to onFailed.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceUrlReporter extends BaseApi {
    public ResourceUrlReporter(Context context) {
        this.context = context;
    }

    /**
     * url is sent unchanged as the only parameter.
     */
    public void reportUrl(final String url, final StatusCallback callback) {
        try {
            HashMap params = new HashMap<>();
            params.put("url", url);

            ApiClient.request(context, "1108", JsonUtils.toJson(params), new StatusCallback() {
                @Override
                public void onFailed(String failed) {
                    callback.onFailed(failed);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Unlike the other services here, success is read from "code", not
                        // "status".
                        String code = jsonObject.getString("code");
                        // Only the exact string "200" counts as success; "0" would fall through to
                        // descinfo.
                        if ( code.equals("200")) {
                            callback.onSuccess(response);
                            return;
                        }else if (code.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                            return;
                        }

                        callback.onFailed(jsonObject.getString("descinfo"));
                    } catch (JSONException e) {
                        callback.onFailed("请检查权限或升级版本");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String extra, String failed) {
                    // Two-argument failures go to ReportUtils, not to the caller's callback.
                    ReportUtils.notifyFailed(this, extra, failed);
                }

            });
        } catch (Exception ex) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

}
