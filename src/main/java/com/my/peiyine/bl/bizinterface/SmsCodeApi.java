/*
 * Submits a verification code under request code "1012", serialized by JsonUtils from a map with a
 * single "code" key. The server's verdict is reported through SmsCodeCallback. Status "0" becomes
 * onVerified(1); every other outcome, including a response that cannot be parsed, goes to
 * onFailed.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeApi extends BaseApi {

    public SmsCodeApi(Context context) {
        this.context = context;
    }

    /**
     * No try block wraps this request, so an exception thrown synchronously by ApiClient.request
     * propagates to the caller.
     */
    public void verifyCode(SmsCodeCallback callback, String code) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("code", code);
        ApiClient.request(context, "1012", JsonUtils.toJson(paramsMap), new StatusCallback() {

            @Override
            public void onFailed(String status) {
                // Only this branch checks the callback for null; the branches in onSuccess call it
                // directly.
                if(callback != null){
                    callback.onFailed(status);
                }
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String status = jsonObj.getString("status");
                    if (status.equals("0")) {
                        // The integer argument is always 1 on this path.
                        callback.onVerified(1);
                    } else if (status.equals("100027")) {
                        callback.onFailed("请检查权限或升级版本");
                    } else {
                        callback.onFailed(jsonObj.getString("descinfo"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response or a missing key produces the same fixed prompt as
                    // status "100027", so a parse failure still reaches the caller.
                    callback.onFailed("请检查权限或升级版本");
                }
            }

            @Override
            public void onFailed(String type, String msg) {
                ReportUtils.notifyFailed(this, type, msg);
            }
        });
    }

    public interface SmsCodeCallback {
        void onVerified(int success);

        void onFailed(String msg);
    }
}
