/*
 * Asks service "1102" through ApiClient with an empty body and, on status "0", maps the whole
 * reply into an AnchorTypes object with JsonUtils for the caller. Status "100027" becomes a fixed
 * message asking the user to check permissions or upgrade, and any other status passes the reply's
 * descinfo to onFailed.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.bl.bizinterface.model.AnchorTypes;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorTypesFetcher extends BaseApi {
    public interface AnchorTypesCallback {
        void onSuccess(AnchorTypes anchorTypes);

        void onFailed(String failed);
    }

    public AnchorTypesFetcher(Context context) {
        this.context = context;
    }

    /**
     * Results arrive only through the callback; the method itself returns at once after starting
     * the request.
     */
    public void fetch(final AnchorTypesCallback callback) {
        try {
            ApiClient.request(context, "1102", "", new StatusCallback() {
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
                            // JsonUtils maps the full reply text, so fields of AnchorTypes are
                            // read from the top level of the reply.
                            AnchorTypes items = JsonUtils.fromJson(response, AnchorTypes.class);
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
                    // Two-argument failures go to ReportUtils, not to AnchorTypesCallback, which
                    // has no matching method.
                    ReportUtils.notifyFailed(this, extra, failed);
                }
            });
        } catch (Exception ex) {
            // Exceptions thrown out of the request call are reported as the network_error string.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

}
