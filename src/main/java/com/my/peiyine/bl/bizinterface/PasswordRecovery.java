package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server, through request "1002", to send a new password to the e-mail address an
 * account was registered with. onSuccess gets the server's descinfo.
 */
public class PasswordRecovery extends BaseApi {

    public PasswordRecovery(Context context) {
        this.context = context;
    }

    public void recover(final Callback callback, String email) {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("authtype", "email");
            map.put("authname", email);
            ApiClient.post(context, "1002", JsonUtils.toJson(map), new StatusCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        String status = jobj.getString("status");
                        if (status.equals("0")) {
                            callback.onSuccess(jobj.getString("descinfo"));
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

    public interface Callback {
        void onSuccess(String message);

        void onFailed(String message);
    }
}
