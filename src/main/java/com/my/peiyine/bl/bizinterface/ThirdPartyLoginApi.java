/*
 * Logs in with credentials from an external account provider under request code "1037". The four
 * auth values are packed into a map, serialized with JsonUtils and sent as the request body. On
 * status "0" the caller receives only the server's "descinfo" text, not a model. Failures report
 * either the transport status, a fixed prompt for "100027", or the server's text.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginApi extends BaseApi {

    public ThirdPartyLoginApi(Context context) {
        this.context = context;
    }

    public void login(ThirdPartyLoginCallback callback, String authtype, String authname, String authpassword, String authunionid) {
        try {
            // HashMap accepts null values, so a null argument is stored under its key as null
            // rather than being rejected here.
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("authtype", authtype);
            paramsMap.put("authname", authname);
            paramsMap.put("authpassword", authpassword);
            paramsMap.put("authunionid", authunionid);
            ApiClient.request(context, "1037", JsonUtils.toJson(paramsMap), new StatusCallback() {

                @Override
                public void onFailed(String status) {
                    callback.onFailed(status);
                }

                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        String status = jsonObj.getString("status");
                        if (status.equals("0")) {
                            // Success and ordinary failure both carry the "descinfo" text; which
                            // callback method runs is the only thing that tells them apart.
                            callback.onSuccess(jsonObj.getString("descinfo"));
                        } else if (status.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                        } else {
                            callback.onFailed(jsonObj.getString("descinfo"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String type, String msg) {
                    // Two-argument failures go to ReportUtils with this anonymous callback, and
                    // the login callback is not called.
                    ReportUtils.notifyFailed(this, type, msg);
                }
            });
        } catch (Exception e) {
            // An exception while building or sending the request reports the literal "Exception"
            // rather than a localized message.
            callback.onFailed("Exception");
        }
    }


    public interface ThirdPartyLoginCallback {
        void onSuccess(String descinfo);

        void onFailed(String msg);
    }
}
