/*
 * Wraps two cloud-work requests. publishWork repacks the uploaded URLs into a parameter map and
 * hands it, with the caller's callback, to CloudDubbingApi.updateDubbing. shareWork posts its own
 * JSON and checks the reply's code. A known non-success code brings the server's message or the
 * upgrade text; every other shareWork failure reaches the callback as the network error text.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a saved cloud work once its audio and lyrics are uploaded, and sets the share status
 * of a post (album). Replies are in the code/message/data form.
 */
public class CloudWorksApi extends BaseApi {

    public CloudWorksApi(Context context) {
        this.context = context;
    }

    /** Updates the cloud work uploadId (request "2002") with the uploaded audio, cover and lyrics. */
    public void publishWork(String uploadId, String mp3Url, String iconUrl, String lrcUrl, StatusCallback callback) {
        // Keys follow the server's names: uploadId is sent as "id" and mp3Url as "audiourl". Reply
        // handling is left to updateDubbing.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", uploadId);
        params.put("audiourl", mp3Url);
        params.put("iconurl", iconUrl);
        params.put("lrcurl", lrcUrl);
        new CloudDubbingApi(context).updateDubbing(params, callback);
    }

    /** Sets the share status of the post postId through request "3007". */
    public void shareWork(String postId, String status, final StatusCallback callback) {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", postId);
            map.put("status", status);
            // The plain overload reaches onSuccess for every reply, so the code check below
            // decides whether the share succeeded.
            ApiClient.post(context, "3007", JsonUtils.toJson(map), new StatusCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        String code = resultObject.getString("code");
                        // Success here is code "200", not status "0" as in the replies sReply
                        // handles.
                        if (code.equals("200")) {
                            callback.onSuccess(result);
                        } else if (code.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                        } else {
                            callback.onFailed(resultObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A reply that lacks "code", or a failed one that lacks "message", lands
                        // here as the network error text.
                        callback.onFailed(context.getString(R.string.network_error));
                    }
                }

                @Override
                public void onFailed(String result) {
                    // The transport's own text is replaced with the network error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            });
        } catch (Exception e) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }
}
