/*
 * Subclasses set context in their constructors; BgMusicLoader sets it for each request instead.
 * They route replies through sReply, either directly or through requestField, which pulls one
 * string field out of a successful reply. keepCoins copies a reply's coin count into TTSDatabase.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.business.db.TTSDatabase;
import com.my.peiyine.callback.listener.StatusCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the request classes: holds the context their requests and error texts use.
 */
public class BaseApi {
    /**
     * Null until a subclass assigns it. ApiClient reads strings through it, so it must be set
     * before any request.
     */
    protected Context context;

    /** The callbacks of the requests that answer one field of an S reply. */
    public interface FieldCallback {
        void onSuccess(String value);

        void onFailed(String message);
    }

    /** Sends the request; status "0" hands the reply's field to onSuccess, failures go to onFailed as in sReply. */
    protected void requestField(String code, String json, final String field, final FieldCallback callback) {
        // The plain overload hands every reply to sReply, which does the status check. onSuccess
        // here therefore sees only replies with status "0".
        ApiClient.request(context, code, json, sReply(new StatusCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // getString throws JSONException when the field is absent; the exception is
                    // caught and printed here.
                    callback.onSuccess(new JSONObject(response).getString(field));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String descInfo) {
                callback.onFailed(descInfo);
            }
        }));
    }

    /**
     * The handling of an S reply: status "0" hands the whole reply to onSuccess, "100027" the upgrade text and any
     * other status its descinfo to onFailed, as a transport failure is.
     */
    protected static StatusCallback sReply(final StatusCallback callback) {
        return new StatusCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    // A reply without "status" throws here and ends in onFailed with the exception
                    // text. ApiClient's checked mode differs: it treats such a reply as "0".
                    String status = jobj.getString("status");
                    if (status.equals("0")) {
                        callback.onSuccess(response);
                    } else if (status.equals("100027")) {
                        // This is the same code as ApiClient.STATUS_UPGRADE.
                        callback.onFailed("请检查权限或升级版本");
                    } else {
                        callback.onFailed(jobj.getString("descinfo"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(e.getMessage());
                }
            }

            @Override
            public void onFailed(String descInfo) {
                callback.onFailed(descInfo);
            }

            @Override
            public void onFailed(String status, String descInfo) {
                callback.onFailed(status, descInfo);
            }
        };
    }

    /** Writes the server's coin balance, where the answer carries one, into the local ledger the pay checks read. */
    protected void keepCoins(JSONObject answer) throws JSONException {
        // Nothing changes when "coins" is absent. A value that is present but not an integer
        // throws JSONException to the caller.
        if (answer.has("coins")) {
            TTSDatabase.getInstance(context).setCoins(answer.getInt("coins"));
        }
    }
}
