/*
 * Requests an SMS verification code from the server through ApiClient.post with code "1057",
 * posting the telephone number as a JSON map. A fast-click guard runs first. Then the inner
 * callback reads the reply's status, handing the numeric authcode to the caller as text on success
 * and otherwise a message chosen by status code.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests an SMS verification code for a telephone number.
 */
public class SendSmsCode extends BaseApi {

    public SendSmsCode(Context context) {
        this.context = context;
    }

    /**
     * callback must be non-null: the guard, success and outer catch paths call it without the null
     * checks used further down.
     */
    public void sendVerifyCode(final StatusCallback callback, String telephone) {
        // Taps that CommonUtils.isFastClick(800) flags as too quick end here, before any network
        // call.
        if (CommonUtils.isFastClick(800)) {
            callback.onFailed("请不要快速点击！");
            return;
        }
        try {
            HashMap<String, Object> conditionMap = new HashMap<>();
            conditionMap.put("telephone", telephone);
            ApiClient.post(context, "1057", JsonUtils.toJson(conditionMap), new StatusCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonResult = new JSONObject(response);
                        String status = jsonResult.getString("status");
                        if (status.equals("0")) {
                            // authcode is read as an int and turned into text with + "", so a
                            // reply of 123456 reaches the caller as "123456".
                            callback.onSuccess(jsonResult.getInt("authcode") + "");
                        } else if (status.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                        } else {
                            callback.onFailed(jsonResult.getString("descinfo"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparsable reply becomes the generic send-failure message.
                        if (callback != null) {
                            callback.onFailed("发送失败");
                        }
                    }
                }

                @Override
                public void onFailed(String message) {
                    if (callback != null) {
                        // The transport's message is dropped, so the caller always sees the same
                        // fixed send-failure text.
                        callback.onFailed("发送失败");
                    }
                }

                @Override
                public void onFailed(String url, String message) {
                    ReportUtils.notifyFailed(this, url, message);
                }
            });
        } catch (Exception e) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }
}
