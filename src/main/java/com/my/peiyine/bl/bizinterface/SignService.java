/*
 * Posts an empty body through requestField and passes the reply's "date" field to onSuccess.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;


/**
 * Daily sign-in of the signed-in user through request "1011" with an empty body; onSuccess gets
 * the day the server recorded (yyyy-MM-dd).
 */
public class SignService extends BaseApi {

    public SignService(Context context) {
        this.context = context;
    }

    /**
     * Callbacks run on the main thread. A refused session, like any status other than "0" or
     * "100027", ends in onFailed with the server's descinfo.
     */
    public void request(final Callback callback) {
        try {
            requestField("1011", "", "date", callback);
        } catch (Exception ex) {
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    public interface Callback extends FieldCallback {
    }
}
