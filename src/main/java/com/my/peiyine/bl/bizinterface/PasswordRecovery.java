/*
 * Builds an e-mail auth map and uses requestField to return the reply's descinfo. Failures arrive
 * as onFailed text through sReply.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;


/**
 * Asks the server, through request "1002", to send a new password to the e-mail address an
 * account was registered with. onSuccess gets the server's descinfo.
 */
public class PasswordRecovery extends BaseApi {

    public PasswordRecovery(Context context) {
        this.context = context;
    }

    public void recover(final Callback callback, String email) {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // authtype is fixed to "email", so authname has to be the address.
            map.put("authtype", "email");
            map.put("authname", email);
            requestField("1002", JsonUtils.toJson(map), "descinfo", callback);
        } catch (Exception ex) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Empty; it only gives FieldCallback a name for this request.
     */
    public interface Callback extends FieldCallback {
    }
}
