/*
 * Fetches the user's bill history from the server with request code "1030" and an empty body, and
 * turns the reply into either a Bills object or an error text for a BillsCallback. ApiClient.post
 * reports back through a StatusCallback. On success, the JSON "status" field decides which
 * BillsCallback method runs.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.Bills;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

import org.json.JSONObject;

public class BillsLoader extends BaseApi {

    private static final String logTag = "\u92ad\u9989\u6033\u847c\u588c\u6266";

    /**
     * Sets the context field inherited from BaseApi, which is used both for the request and for
     * the error string resource.
     */
    public BillsLoader(Context xcontext) {
        context = xcontext;
    }

    public void loadBills(final BillsCallback callback) {
        try {
            ApiClient.post(context, "1030", "", new StatusCallback() {
                @Override
                public void onFailed(String reponsePayload) {
                    // The payload is not passed on, so the caller gets an empty message for this
                    // kind of failure.
                    callback.onFailed2("");
                }

                @Override
                public void onFailed(String status, String descInfo) {
                    // Failures with a status code go to ReportUtils, with this StatusCallback as
                    // the target; the BillsCallback is not called on this path.
                    ReportUtils.notifyFailed(this, status, descInfo);
                }

                @Override
                public void onSuccess(String reponsePayload) {
                    JSONObject jobj;
                    try {
                        jobj = new JSONObject(reponsePayload);
                        // Only status "0" counts as success. If the "status" field is missing,
                        // getString throws and control goes to the catch below.
                        if (jobj.getString("status").equals("0")) {
                            Bills bills = JsonUtils.fromJson(reponsePayload, Bills.class);
                            // A reply with status 0 but no history counts as a failure, so
                            // onSuccess2 never receives a null history.
                            if (bills == null || bills.getHistory() == null)
                                callback.onFailed2("");
                            else
                                callback.onSuccess2(bills);
                        } else {
                            String status = jobj.getString("status");
                            // Status 100027 gets a fixed message asking the user to check
                            // permissions or upgrade. Any other status passes the server's
                            // descinfo text through.
                            if (status.equals("100027"))
                                callback.onFailed2("请检查权限或升级版本");
                            else
                                callback.onFailed2(jobj.getString("descinfo"));
                        }
                    } catch (Exception ex) {
                        // Malformed JSON, a missing field or a failed Bills conversion all end in
                        // an empty message.
                        callback.onFailed2("");
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            // Exceptions thrown while sending the request are logged and turned into the localized
            // network error text.
            DebugLogger.error(logTag, "err: " + ex.getMessage());
            callback.onFailed2(context.getString(R.string.network_error));
        }
    }

    public interface BillsCallback {
        void onSuccess2(Bills billsHistory);

        void onFailed2(String errorMessage);
    }
}
