/*
 * Fetches record samples from the backend and delivers them as a RecordSamples object. ApiClient
 * is called with the string 1024 and an empty payload. The StatusCallback then reads the reply's
 * status: 0 deserialises the whole response into RecordSamples, 100027 yields a fixed message, and
 * any other value sends the server's descinfo to onFailed. An exception thrown while issuing the
 * request becomes the localized network-error message. A JSONException during parsing is only
 * printed and no callback runs.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.RecordSamples;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordSamplesRepository extends BaseApi {
    public RecordSamplesRepository(Context context) {
        this.context = context;
    }

    public void fetchRecordSamples(final Callback callback) {
        try {
            ApiClient.request(context, "1024", "",
                              new StatusCallback() {
                                  @Override
                                  public void onFailed(String errorCode, String errorMsg) {
                                      // Coded failures are reported through ReportUtils and not
                                      // forwarded to the caller.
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
                                              // The full response string, status field included,
                                              // is mapped onto RecordSamples, so the model is read
                                              // from the same root object that was checked.
                                              RecordSamples result = JsonUtils.fromJson(response, RecordSamples.class);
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
            // Covers only exceptions thrown synchronously by ApiClient.request; server-side errors
            // come back through onFailed or the status branches.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    public interface Callback {
        void onSuccess(RecordSamples response);

        void onFailed(String errorMsg);
    }
}
