/*
 * Fetches a key–value configuration from the server under request code "1076" with an empty body
 * and delivers it to a ConfigCallback as a string map. The reply's "status" field decides the
 * outcome. For "0", every top-level field except "status" and "descinfo" goes into the map. For
 * "100027", the caller gets a fixed permission/upgrade message, and for any other status it gets
 * the "descinfo" text.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher extends BaseApi {

    /**
     * Result listener for loadConfig: onConfigLoaded receives the filtered map and onFailed
     * receives a displayable message.
     */
    public interface ConfigCallback {
        public void onConfigLoaded(HashMap<String, String> config);

        public void onFailed(String result);
    }

    Context context;

    public ConfigFetcher(Context context) {
        this.context = context;
    }

    public void loadConfig(final ConfigCallback callback) {
        try {
            ApiClient.request(context, "1076", "",
                    new StatusCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                String status = resultObject.getString("status");
                                // Status is read with getString, so a numeric 0 in the reply also
                                // matches "0".
                                if (status.equals("0")) {
                                    HashMap<String, String> config = new HashMap<>();
                                    Iterator<String> keys = resultObject.keys();
                                    // Every field except the status fields is a config entry
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        // getString coerces non-string values, so numbers and
                                        // nested objects arrive in their string form; for example,
                                        // {"status":"0","descinfo":"ok","vip":1} yields the map
                                        // {vip=1}.
                                        String value = resultObject.getString(key);
                                        if (!key.equals("status") && !key.equals("descinfo")) {
                                            config.put(key, value);
                                        }
                                    }
                                    callback.onConfigLoaded(config);
                                } else {
                                    // A missing "descinfo" on the generic branch throws
                                    // JSONException, which the catch below reports as
                                    // network_error.
                                    if (status.equals("100027")) {
                                        callback.onFailed("请检查权限或升级版本");
                                    } else {
                                        callback.onFailed(resultObject.getString("descinfo"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String result) {

                        }

                        @Override
                        public void onFailed(String code, String message) {
                            ReportUtils.notifyFailed(this, code, message);
                        }
                    });
        } catch (Exception e) {
            // An exception thrown while issuing the request is reported as network_error through
            // the config callback.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

}
