/*
 * Sends the chosen auth type, name and password through requestField and passes the new account's
 * "userid" to onSuccess. A status other than "0" gives its descinfo to onFailed, or the upgrade
 * text for "100027".
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;


/**
 * Opens an account through request "1003" with the same fields as the password login (1004).
 * The user signs in afterwards; onSuccess gets the new account's userid.
 */
public class RegisterService extends BaseApi {

    public RegisterService(Context context) {
        this.context = context;
    }

    public void register(final RegisterCallback callback, String authType, String authName, String authPassword) {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // authType is passed through unchanged, unlike PasswordRecovery, which fixes it to
            // "email".
            map.put("authtype", authType);
            map.put("authname", authName);
            map.put("authpassword", authPassword);
            requestField("1003", JsonUtils.toJson(map), "userid", callback);
        } catch (Exception ex) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Marker interface: all of its methods come from FieldCallback.
     */
    public interface RegisterCallback extends FieldCallback {
    }
}
