/*
 * Fetches the list of record-sample types and hands it to the caller as a RecordSamplesType. The
 * request goes through ApiClient with the string 1027 and an empty body. The reply's status then
 * picks one path: 0 deserialises the whole reply, 100027 returns a fixed message, and any other
 * status forwards the server's descinfo. If issuing the request throws, the caller gets the
 * localized network-error string. A malformed reply raises a JSONException that is only printed,
 * leaving the caller without a callback.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.RecordSamplesType;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordSamplesTypeRepository extends BaseApi {
    public RecordSamplesTypeRepository(Context context) {
        this.context = context;
    }

    public void fetchRecordSamplesType(final Callback callback) {
        try {
            ApiClient.request(context, "1027", "",
                              new StatusCallback() {
                                  @Override
                                  public void onFailed(String errorCode, String errorMsg) {
                                      // A failure carrying an error code goes to ReportUtils; only
                                      // the message-only overload reaches the caller.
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
                                              // JsonUtils maps the complete reply, status and all,
                                              // onto RecordSamplesType rather than a nested field.
                                              RecordSamplesType result = JsonUtils.fromJson(response, RecordSamplesType.class);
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
            // Covers only errors thrown while the request is being issued, not errors returned by
            // the server.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    public interface Callback {
        void onSuccess(RecordSamplesType response);

        void onFailed(String errorMsg);
    }
}
