/*
 * Posts a coin-consumption request and, on success, stores the returned coin balance in
 * TTSDatabase before notifying the caller. The amount, description and consume type are put into a
 * map, turned into JSON and sent through ApiClient with the string 1043. The reply's status field
 * then picks the outcome: 0 is success, 100027 gets a fixed message, and any other status passes
 * the server's descinfo text. An exception thrown while building or sending becomes the localized
 * network-error message. A JSONException while parsing the reply is only printed, so the caller
 * gets neither callback.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.business.db.TTSDatabase;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeCoinsRepository extends BaseApi {
    public ConsumeCoinsRepository(Context context) {
        this.context = context;
    }

    /**
     * coins travels as a string. The returned balance must parse as an int: a reply with coins
     * "120" stores 120 and passes "120" to onSuccess.
     */
    public void consumeCoins(final Callback callback, String coins, String descinfo, String consumetype) {
        try {
            HashMap<String, String> coinInfo = new HashMap<>();
            coinInfo.put("consumecoins", coins);
            coinInfo.put("descinfo", descinfo);
            coinInfo.put("consumetype", consumetype);
            ApiClient.request(context, "1043",
                              JsonUtils.toJson(coinInfo),
                              new StatusCallback() {
                                  @Override
                                  public void onFailed(String errorCode, String errorMsg) {
                                      // Coded failures go to ReportUtils and are not forwarded to
                                      // the caller's callback.
                                      ReportUtils.notifyFailed(this, errorCode, errorMsg);
                                  }

                                  @Override
                                  public void onFailed(String errorMsg) {
                                      callback.onFailed(errorMsg);
                                  }

                                  @Override
                                  public void onSuccess(String response) {
                                      try {
                                          JSONObject root = new JSONObject(response);
                                          String status = root.getString("status");
                                          if (status.equals("0")) {
                                              String ret = root.getString("coins");
                                              // The database is updated before onSuccess runs, so
                                              // the callback already finds the new balance stored.
                                              TTSDatabase.getInstance(context).setCoins(Integer.parseInt(ret));
                                              callback.onSuccess(ret);
                                          } else if (status.equals("100027")) {
                                              callback.onFailed("请检查权限或升级版本");
                                          } else {
                                              String errMsg = root.getString("descinfo");
                                              callback.onFailed(errMsg);
                                          }
                                      } catch (JSONException e) {
                                          e.printStackTrace();
                                      }
                                  }
                              });
        } catch (Exception e) {
            // Reached only for exceptions thrown synchronously by ApiClient.request or JSON
            // building; failures reported later arrive through the StatusCallback instead.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    public interface Callback {
        void onSuccess(String response);

        void onFailed(String errorMsg);
    }
}
