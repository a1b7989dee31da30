/*
 * Sends service "1031" a request to credit coins, with the amount and a description, through
 * ApiClient. On status "0" it passes the parsed reply to keepCoins and then gives the caller the
 * reply's descinfo as a prompt. Status "100027" becomes a fixed message asking the user to check
 * permissions or upgrade, other statuses pass descinfo to onFailed, and a reply that cannot be
 * parsed ends as network_error.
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

public class CoinRewarder extends BaseApi {
    public interface CoinRewardCallback {
        void onSuccess(String prompt);
        void onFailed(String failed);
    }

    public CoinRewarder(Context context) {
        this.context = context;
    }

    /**
     * coins is sent as its decimal string, so 50 becomes "50"; descinfo is sent as given.
     */
    public void rewardCoins(final CoinRewardCallback callback, int coins, String descinfo) {
        try {
            HashMap params = new HashMap<>();
            params.put("coins", "" + coins);
            params.put("descinfo", descinfo);

            ApiClient.request(context, "1031", JsonUtils.toJson(params), new StatusCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if ( status.equals("0")) {
                            // keepCoins runs before the caller hears of success, so whatever it
                            // does with the reply is done by the time onSuccess fires.
                            keepCoins(jsonObject);
                            // On success the server's descinfo becomes the prompt shown to the
                            // caller.
                            callback.onSuccess(jsonObject.getString("descinfo"));
                            return;
                        }else if (status.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                            return;
                        }

                        callback.onFailed(jsonObject.getString("descinfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not JSON or lacks status or descinfo is reported as
                        // network_error, so the caller always gets an answer in that case.
                        callback.onFailed(context.getString(R.string.network_error));
                    }
                }

                @Override
                public void onFailed(String failed) {
                    callback.onFailed(failed);
                }

                @Override
                public void onFailed(String extra, String failed) {
                    // Two-argument failures go to ReportUtils, not to CoinRewardCallback.
                    ReportUtils.notifyFailed(this, extra, failed);
                }
            });
        } catch (Exception ex) {
            // Exceptions thrown while building params or starting the request reach the
            // caller as network_error.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

}
