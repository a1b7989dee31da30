/*
 * Fetches text samples and hands them to the caller as a TextSamplesType. ApiClient receives the
 * string 1026 and an empty payload. The reply's status decides the outcome: 0 deserialises the
 * entire reply, 100027 produces a fixed message, and other values forward the server's descinfo
 * text. Exceptions thrown when starting the request become the localized network-error message. A
 * JSONException while reading the reply is printed and swallowed, so neither onSuccess nor
 * onFailed fires.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.TextSamplesType;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextSamplesRepository extends BaseApi {
    public TextSamplesRepository(Context context) {
        this.context = context;
    }

    public void fetchTextSamples(final Callback callback) {
        try {
            ApiClient.request(context, "1026", "",
                              new StatusCallback() {
                                  @Override
                                  public void onFailed(String errorCode, String errorMsg) {
                                      // The coded failure path reports to ReportUtils and does not
                                      // notify the caller's callback.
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
                                              // The whole reply string, not a sub-object, is
                                              // deserialised into TextSamplesType.
                                              TextSamplesType result = JsonUtils.fromJson(response, TextSamplesType.class);
                                              callback.onSuccess(result);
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
            // Catches only exceptions raised synchronously by ApiClient.request; asynchronous
            // failures arrive through the StatusCallback.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    public interface Callback {
        void onSuccess(TextSamplesType response);

        void onFailed(String errorMsg);
    }
}
