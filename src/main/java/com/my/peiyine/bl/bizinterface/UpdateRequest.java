/*
 * Sends the app's version text and version code through requestField and returns the reply's
 * descinfo.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;


/**
 * Daily update check through request "1009": sends the app's version, onSuccess gets the server's
 * descinfo (latest version or "up to date").
 */
public class UpdateRequest extends BaseApi {

    public UpdateRequest(Context context) {
        this.context = context;
    }

    public void check(final Callback callback) {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("version", CommonUtils.getAppVersion());
            // The version code is sent as a string, made by appending "" to the value from
            // CommonUtils.
            map.put("versioncode", CommonUtils.getVersionCode() + "");
            requestField("1009", JsonUtils.toJson(map), "descinfo", callback);
        } catch (Exception ex) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Marker extension of FieldCallback, like the other single-field requests.
     */
    public interface Callback extends FieldCallback {
    }
}
