/*
 * Wraps the account endpoints (account info, user binding, withdraw info, withdrawal, account
 * detail, records) around ApiClient.request, each tagged with its own request code. Each method
 * builds an optional JSON body from a HashMap through JsonUtils.toJson and sends it with the
 * stored context. It then reads the reply's "status" field to decide whether the caller's
 * ResultCallback gets onSuccess or onFailed. All six methods repeat the same response handling, so
 * a change to status handling has to be made in every copy. Callers receive the raw response text
 * on success and must parse it themselves.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountService extends BaseApi {
    /**
     * Keeps the context that every request is sent with and that is used to load the network_error
     * string, so it must be non-null before any method is called.
     */
    public AccountService(Context context){
        this.context = context;
    }


    /**
     * Sends request code "1051" with an empty body and no parameters.
     */
    public void getAccountInfo(ResultCallback callback){
        try{
            ApiClient.request(context,"1051","",new StatusCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String returnCode = obj.getString("status");
                        // Three outcomes: a reply such as {"status":"0",...} passes the whole
                        // reply string to onSuccess; {"status":"100027"} gives the fixed message
                        // asking to check permissions or upgrade; any other status, e.g.
                        // {"status":"5","descinfo":"x"}, gives onFailed("x").
                        if (returnCode.equals("0")) {
                            callback.onSuccess(result);
                        } else if (returnCode.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                            return;
                        } else {
                            // If "descinfo" is absent, getString throws JSONException, which lands
                            // in the catch below, so the caller is not called back at all.
                            callback.onFailed( obj.getString("descinfo") );;
                            return;
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON or has no "status" is only printed here;
                        // neither callback method of the caller runs on this path.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String cause) {
                    // The transport's failure text is passed to the caller unchanged.
                    callback.onFailed(cause);
                }

                @Override
                public void onFailed(String action, String cause) {
                    // The two-argument failure goes to ReportUtils with this inner StatusCallback
                    // as the source; the caller's ResultCallback is not notified on this path.
                    ReportUtils.notifyFailed(this,action,cause);
                }
            });
        }catch (Exception e){
            // Catches only exceptions thrown while building the body or inside the
            // ApiClient.request call itself; the original exception is dropped and the caller gets
            // the localized network_error text.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Sends code "1052" with the body {"bindUserid": userId}; userId is put into the map as given,
     * without checks.
     */
    public void bindUser(ResultCallback callback,String userId){
        try{
            Map<String,Object> params = new HashMap<String,Object>();
            params.put("bindUserid",userId);

            ApiClient.request(context,"1052", JsonUtils.toJson(params),new StatusCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String returnCode = obj.getString("status");
                        if (returnCode.equals("0")) {
                            callback.onSuccess(result);
                        } else if (returnCode.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                            return;
                        } else {
                            callback.onFailed( obj.getString("descinfo") );;
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String cause) {
                    callback.onFailed(cause);
                }

                @Override
                public void onFailed(String action, String cause) {
                    ReportUtils.notifyFailed(this,action,cause);
                }
            });
        }catch (Exception e){
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Sends code "1054" with an empty body; the reply is handled exactly as in getAccountInfo.
     */
    public void getWithdrawInfo(ResultCallback callback){
        try{
            ApiClient.request(context,"1054","",new StatusCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String returnCode = obj.getString("status");
                        if (returnCode.equals("0")) {
                            callback.onSuccess(result);
                        } else if (returnCode.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                            return;
                        } else {
                            callback.onFailed( obj.getString("descinfo") );;
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String cause) {
                    callback.onFailed(cause);
                }

                @Override
                public void onFailed(String action, String cause) {
                    ReportUtils.notifyFailed(this,action,cause);
                }
            });
        }catch (Exception e){
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Sends code "1056" with account, name, phone and cash, all as strings exactly as given. The
     * amount is not parsed or range-checked here. Because the map is a HashMap, the key order in
     * the JSON body is not fixed.
     */
    public void withdraw(ResultCallback callback, String account, String name, String phone, String cash){
        try{
            Map<String,Object> params = new HashMap<String,Object>();
            params.put("account",account);
            params.put("name",name);
            params.put("phone",phone);
            params.put("cash",cash);

            ApiClient.request(context,"1056", JsonUtils.toJson(params),new StatusCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String returnCode = obj.getString("status");
                        if (returnCode.equals("0")) {
                            callback.onSuccess(result);
                        } else if (returnCode.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                            return;
                        } else {
                            callback.onFailed( obj.getString("descinfo") );;
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String cause) {
                    callback.onFailed(cause);
                }

                @Override
                public void onFailed(String action, String cause) {
                    ReportUtils.notifyFailed(this,action,cause);
                }
            });
        }catch (Exception e){
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Sends code "1053" with an empty body; the whole reply is handed back on status "0".
     */
    public void getAccountDetail(ResultCallback callback){
        try{
            ApiClient.request(context,"1053","",new StatusCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String returnCode = obj.getString("status");
                        if (returnCode.equals("0")) {
                            callback.onSuccess(result);
                        } else if (returnCode.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                            return;
                        } else {
                            callback.onFailed( obj.getString("descinfo") );;
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String cause) {
                    callback.onFailed(cause);
                }

                @Override
                public void onFailed(String action, String cause) {
                    ReportUtils.notifyFailed(this,action,cause);
                }
            });
        }catch (Exception e){
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * Sends code "1055" with the body {"type": type}; the values type may take are decided by the
     * server, not checked here.
     */
    public void getRecords(ResultCallback callback,String type){
        try{
            Map<String,Object> params = new HashMap<String,Object>();
            params.put("type",type);

            ApiClient.request(context,"1055", JsonUtils.toJson(params),new StatusCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String returnCode = obj.getString("status");
                        if (returnCode.equals("0")) {
                            callback.onSuccess(result);
                        } else if (returnCode.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                            return;
                        } else {
                            callback.onFailed( obj.getString("descinfo") );;
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String cause) {
                    callback.onFailed(cause);
                }

                @Override
                public void onFailed(String action, String cause) {
                    ReportUtils.notifyFailed(this,action,cause);
                }
            });
        }catch (Exception e){
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

    /**
     * onSuccess receives the full reply text when status is "0". onFailed receives descinfo, the
     * fixed permission/upgrade message, the transport's cause, or the network_error string.
     */
    public interface ResultCallback {
        void onSuccess(String result);

        void onFailed(String cause);
    }
}
