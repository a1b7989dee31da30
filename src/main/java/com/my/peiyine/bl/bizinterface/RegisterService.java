package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens an account through request "1003" with the same fields as the password login (1004).
 * The user signs in afterwards; onSuccess gets the new account's userid.
 */
public class RegisterService extends BaseApi {

    public RegisterService(Context context) {
        this.context = context;
    }

    public void register(final RegisterCallback callback, String authType, String authName, String authPassword) {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("authtype", authType);
            map.put("authname", authName);
            map.put("authpassword", authPassword);
            ApiClient.post(context, "1003", JsonUtils.toJson(map), new StatusCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        String status = jobj.getString("status");
                        if (status.equals("0")) {
                            callback.onSuccess(jobj.getString("userid"));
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
            });
        } catch (Exception ex) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    public interface RegisterCallback {
        void onSuccess(String loginId);

        void onFailed(String message);
    }
}
