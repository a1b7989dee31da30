/*
 * Fetches the charge product list with request code "1150" through ApiClient.request. On status
 * "0" it maps the whole reply onto Data with Gson and hands only its product list to the caller's
 * ChargeInfoCallback. Other statuses become failure messages, following the same rules as the
 * account requests.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.ChargeInfo;
import com.my.peiyine.bl.bizinterface.model.Data;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeInfoFetcher extends BaseApi {
    /**
     * Context used both for the request and for loading the network_error string on a synchronous
     * failure.
     */
    Context context;
    public ChargeInfoFetcher(Context context){
        this.context = context;
    }


    /**
     * Unlike the raw-text callbacks, success here delivers the already parsed product list.
     */
    public interface ChargeInfoCallback {
        void onSuccess(List<ChargeInfo> productList);

        void onFailed(String cause);
    }

    public void fetch(ChargeInfoCallback callback){
        try {
            ApiClient.request(context, "1150","",new StatusCallback() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String returnCode = obj.getString("status");
                        if (returnCode.equals("0")) {
                            // A Gson parse error is not a JSONException, so the catch below does
                            // not handle it and it escapes this onSuccess.
                            Gson gson = new Gson();
                            Data data = gson.fromJson(result, Data.class);
                            List<ChargeInfo> productList = data.product;
                            callback.onSuccess(productList);
                        } else if (returnCode.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                            return;
                        } else {
                            callback.onFailed( obj.getString("descinfo") );;
                            return;
                        }
                    } catch (JSONException e) {
                        // An unparsable reply or a missing "status"/"descinfo" is only printed,
                        // and the caller is never called back.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String cause) {
                    callback.onFailed(cause);
                }

                @Override
                public void onFailed(String action, String cause) {
                    // Two-argument failures are reported through ReportUtils and are not forwarded
                    // to the caller.
                    ReportUtils.notifyFailed(this,action,cause);
                }
            });
        }catch (Exception e){
            // Only failures thrown synchronously by the request call reach here; they become the
            // localized network_error text.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }
}
