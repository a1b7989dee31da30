/*
 * Retrieves text samples with request code "1025" and no parameters, and turns a successful
 * response into a TextSamples model. The status is first read with org.json. Only when it is "0"
 * is the full text deserialized a second time, through JsonUtils, into TextSamples.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.TextSamples;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextSampleApi extends BaseApi {

    public TextSampleApi(Context context) {
        this.context = context;
    }

    /**
     * 获取文本样例
     */
    public void loadTextSamples(TextSampleCallback callback) {
        try {
            ApiClient.request(context, "1025", "", new StatusCallback() {

                @Override
                public void onFailed(String status) {
                    // The transport status string is passed to the caller unchanged.
                    callback.onFailed(status);
                }

                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        // A missing "status" key throws JSONException and ends in the catch below.
                        String status = jsonObj.getString("status");
                        if (status.equals("0")) {
                            // This is the second parse of the same response, now into the model
                            // the caller receives.
                            callback.onSuccess(JsonUtils.fromJson(json, TextSamples.class));
                        } else if (status.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                        } else {
                            // Any other status forwards the server's "descinfo" text.
                            callback.onFailed(jsonObj.getString("descinfo"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String type, String msg) {
                    ReportUtils.notifyFailed(this, type, msg);
                }
            });
        } catch (Exception e) {
            // Synchronous exceptions from issuing the request become the localized network_error
            // message.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    public interface TextSampleCallback {
        void onSuccess(TextSamples texts);

        void onFailed(String msg);
    }
}
