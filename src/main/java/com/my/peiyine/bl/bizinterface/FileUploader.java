/*
 * Registers an already uploaded file with service "1020" by sending its name, URL, md5 and size
 * through ApiClient. The reply's status decides the outcome: "0" gives the caller the server's
 * file ID, and any other status gives the reply's descinfo. Unlike the other services here, status
 * "100027" gets no special message.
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

public class FileUploader extends BaseApi {
    public FileUploader (Context context) {
        this.context = context;
    }

    /**
     * All four values are sent as strings exactly as given; fileSize is not checked or converted.
     */
    public void upload(String fileName, String url, String md5, String fileSize, final UploadCallback callback) {
        try {
            HashMap params = new HashMap<>();
            params.put("name", fileName);
            params.put("url", url);
            params.put("md5", md5);
            params.put("size", fileSize);

            ApiClient.request(context, "1020", JsonUtils.toJson(params), new StatusCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Status "0" reaches onSuccess with the response's ID as fileId; any other status reaches onFailed.
                        if ( status.equals("0")) {
                            // The ID is read with getString, so a numeric ID arrives as its
                            // decimal text.
                            callback.onSuccess(jsonObject.getString("ID"));
                        } else {
                            callback.onFailed(jsonObject.getString("descinfo"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String failed) {
                    callback.onFailed(failed);
                }

                @Override
                public void onFailed(String extra, String failed) {
                    // Two-argument failures go to ReportUtils, not to UploadCallback.
                    ReportUtils.notifyFailed(this, extra, failed);
                }
            });
        }catch (Exception ex){
            // Exceptions thrown out of the request call reach the caller as the network_error
            // string.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Declared after upload but used as its result type; fileId is the reply's "ID" field.
     */
    public interface UploadCallback {
        void onFailed(String failed);

        void onSuccess(String fileId);
    }

}
