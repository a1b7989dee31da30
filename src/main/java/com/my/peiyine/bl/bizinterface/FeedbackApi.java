/*
 * Packs the feedback fields into one JSON map, posts it, and lets sReply turn the reply into
 * onSuccess or onFailed.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;

/**
 * Sends a feedback through request "1088", the same submission MediaActivity posts (title,
 * advice, contact, url); type is the feedback type, url the uploaded screenshots, one a line.
 */
public class FeedbackApi extends BaseApi {

    public FeedbackApi(Context context) {
        this.context = context;
    }

    public void submit(String title, String type, String content, String mobile, String picUrls, final StatusCallback callback) {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Parameter names differ from the server keys: content is sent as "advice", mobile as
            // "contact" and picUrls as "url".
            map.put("title", title);
            map.put("type", type);
            map.put("advice", content);
            map.put("contact", mobile);
            map.put("url", picUrls);
            ApiClient.post(context, "1088", JsonUtils.toJson(map), sReply(callback));
        } catch (Exception ex) {
            // Exceptions thrown while building or sending the request become the network error
            // text.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }
}
