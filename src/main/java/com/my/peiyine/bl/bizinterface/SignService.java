package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.StatusCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily sign-in of the signed-in user through request "1011" with an empty body; onSuccess gets
 * the day the server recorded (yyyy-MM-dd).
 */
public class SignService extends BaseApi {

    public SignService(Context context) {
        this.context = context;
    }

    public void request(final Callback callback) {
        try {
            ApiClient.request(context, "1011", "", new StatusCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        String status = jobj.getString("status");
                        if (status.equals("0")) {
                            callback.onSuccess(jobj.getString("date"));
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
        void onSuccess(String today);

        void onFailed(String message);
    }
}
