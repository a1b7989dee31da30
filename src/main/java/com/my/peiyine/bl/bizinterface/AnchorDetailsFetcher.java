/*
 * Asks service "1101" through ApiClient for anchor data and turns the reply's status field into
 * calls on the caller's callback. One fetch overload sends {"type": type} and hands the raw reply
 * string on; the other sends an empty body and maps the reply into an AnchorDetails object with
 * JsonUtils. In both, status "0" means success, "100027" becomes a fixed message asking the user
 * to check permissions or upgrade, and any other status passes the reply's descinfo to onFailed.
 * Exceptions thrown out of the request call reach the caller as the network_error string.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.AnchorDetails;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorDetailsFetcher extends BaseApi {
    /**
     * Typed callback for the no-argument fetch; it has no two-argument onFailed, so those failures
     * never reach it.
     */
    public interface AnchorDetailsCallback {
        void onSuccess(AnchorDetails anchorDetails);

        void onFailed(String failed);
    }

    Context context;

    public AnchorDetailsFetcher(Context context) {
        this.context = context;
    }

    /**
     * Same request "1101" with {"type": type} ("1" = real anchors and their samples); onSuccess gets
     * the whole reply only when status is "0".
     */
    public void fetch(String type, final StatusCallback callback) {
        try {
            // JSONObject.put can throw JSONException; the outer catch turns that into
            // network_error.
            ApiClient.request(context, "1101", new JSONObject().put("type", type).toString(), new StatusCallback() {
                @Override
                public void onFailed(String failed) {
                    callback.onFailed(failed);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Status is compared as a string, so a numeric 0 in the reply is read by
                        // getString as "0" and still counts as success.
                        if (status.equals("0")) {
                            callback.onSuccess(response);
                        } else if (status.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                        } else {
                            callback.onFailed(jsonObject.getString("descinfo"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String extra, String failed) {
                    // Unlike the typed overload, this one forwards two-argument failures straight
                    // to the caller's StatusCallback.
                    callback.onFailed(extra, failed);
                }
            });
        } catch (Exception ex) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Sends an empty body, so the server gets no type filter here.
     */
    public void fetch(final AnchorDetailsCallback callback) {
        try {
            ApiClient.request(context, "1101", "", new StatusCallback() {
                @Override
                public void onFailed(String failed) {
                    callback.onFailed(failed);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("0")) {
                            // The whole reply, not just a sub-object, is mapped into
                            // AnchorDetails.
                            AnchorDetails items =  JsonUtils.fromJson(response, AnchorDetails.class);
                            callback.onSuccess(items);
                        }else if (status.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                        }else {

                            callback.onFailed(jsonObject.getString("descinfo"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String extra, String failed) {
                    // Two-argument failures go to ReportUtils with this inner callback rather than
                    // to the caller.
                    ReportUtils.notifyFailed(this, extra, failed);
                }
            });
        } catch (Exception ex) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

}
