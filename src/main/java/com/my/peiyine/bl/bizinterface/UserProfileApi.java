/*
 * Pushes the profile held in the UserSession singleton to the server under request code "1005".
 * updateProfile takes no arguments, so callers change UserSession fields first. The name, sex,
 * contact fields and photo are then read when the call is made. Status "0" yields the server's
 * "descinfo" text, "100027" a fixed prompt, and other statuses the server text.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileApi extends BaseApi {

    public UserProfileApi(Context context) {
        this.context = context;
    }

    /**
     * 修改用户信息
     */
    public void updateProfile(UserProfileCallback callback) {
        //请求服务器修改数据
        try {
            // Every field is read from UserSession at this moment; changes made after this point
            // are not part of the request.
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("name", UserSession.getInstance().name);
            // Concatenating with an empty string turns sex into text; for example, a value of 1 is
            // sent as "1".
            paramsMap.put("sex", "" + UserSession.getInstance().sex);
            paramsMap.put("qq", UserSession.getInstance().qq);
            paramsMap.put("telephone", UserSession.getInstance().telephone);
            paramsMap.put("weixin", UserSession.getInstance().weixin);
            paramsMap.put("email", UserSession.getInstance().email);
            paramsMap.put("photo", UserSession.getInstance().photo);
            // The map is serialized by JsonUtils into the request body.
            ApiClient.request(context, "1005", JsonUtils.toJson(paramsMap), new StatusCallback() {

                @Override
                public void onFailed(String status) {
                    // The transport status string reaches the caller unchanged.
                    callback.onFailed(status);
                }

                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        String status = jsonObj.getString("status");
                        if (status.equals("0")) {
                            // On success the caller gets the server's description text, not the
                            // saved profile.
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
                    // Two-argument failures go to ReportUtils with this anonymous callback,
                    // bypassing the UserProfileCallback.
                    ReportUtils.notifyFailed(this, type, msg);
                }
            });
        } catch (Exception e) {
            // An exception while building the map or issuing the request is reported as the
            // localized network_error message.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    public interface UserProfileCallback {
        void onSuccess(String descinfo);

        void onFailed(String msg);
    }
}
