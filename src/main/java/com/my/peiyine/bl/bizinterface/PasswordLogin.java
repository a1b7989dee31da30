/*
 * Signs a user in with a name and password using request code "1004", and fills the shared
 * UserSession from the reply. A successful reply sets the session fields, saves them, stores coins
 * through BaseApi, and registers the user id with CryptographicUtils before the LoginCallback
 * reports success. Error statuses and unreadable replies become messages for onFailed.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.peiyine.R;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.utils.strings.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLogin extends BaseApi {

	public PasswordLogin(Context xcontext) {
        this.context = xcontext;
	}
	
	public void login(final LoginCallback callback, String authType, String authName, String authPassword) {
        try {
            // The map entries become the JSON request body, with keys in the form the server
            // expects.
            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("authtype", authType);
            map.put("authname", authName);
            map.put("authpassword", authPassword);

            ApiClient.post(context, "1004", JsonUtils.toJson(map), new StatusCallback() {

                @Override
                public void onFailed(String descInfo) {
                    // Transport failures are forwarded only when a callback was given.
                    if(callback != null)
                        callback.onFailed(descInfo);
                }

                @Override
                public void onFailed(String status, String descInfo) {
                    // Failures with a status code go to ReportUtils; the LoginCallback is not
                    // notified on this path.
                    ReportUtils.notifyFailed(this, status, descInfo);
                }

                @Override
                public void onSuccess(String reponsePayload) {
                    JSONObject jobj;
                    try {
                        jobj= new JSONObject(reponsePayload);
                        String status = jobj.getString("status");
                        if (status.equals("0")) {
                            // Each getString needs its field to be present. If, say, "email" is
                            // missing, a JSONException is thrown after userId, sid and name are
                            // already written, and save is never reached.
                            UserSession.getInstance().userId = jobj.getString("userid");
                            UserSession.sid = jobj.getString("sid");
                            UserSession.getInstance().name = jobj.getString("name");
                            String gender = jobj.getString("sex");
                            // The "sex" value must be a plain integer string such as "1" for
                            // parseInt to succeed.
                            UserSession.getInstance().sex = Integer.parseInt(gender);

                            UserSession.getInstance().qq = jobj.getString("qq");
                            UserSession.getInstance().weixin = jobj.getString("weixin");
                            UserSession.getInstance().telephone = jobj.getString("telephone");
                            UserSession.getInstance().email = jobj.getString("email");
                            UserSession.getInstance().photo = jobj.getString("photo");
                            UserSession.getInstance().deviceId = jobj.getString("uuid");
                            //failed to get deviceId, use generated one
                            if(StringUtil.isEmpty(UserSession.getInstance().deviceId))
                                UserSession.getInstance().deviceId = CommonUtils.getDeviceId(context);

                            // The session is saved only after every field, including the deviceId
                            // fallback, is set.
                            UserSession.getInstance().save();
                            // The coin data is read from the same reply object by the inherited
                            // keepCoins.
                            keepCoins(jobj);

                            CryptographicUtils cu = new CryptographicUtils();
                            // The new user id is passed to the crypto helper with the context,
                            // after the session is saved.
                            cu.setUserId(UserSession.getInstance().userId, context);

                            // The text passed on success is the server's descinfo, not a session
                            // value.
                            callback.onSuccess(jobj.getString("descinfo"));
                        } else {
                            // The return stops the descinfo lookup, so status 100027 always shows
                            // the fixed permission or upgrade message.
                            if(status.equals("100027")) {
                                callback.onFailed("请检查权限或升级版本");
                                return;
                            }
                            callback.onFailed(jobj.getString("descinfo"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparsable replies are shown to a non-null callback as the localized
                        // network error.
                        if(callback != null)
                            callback.onFailed(context.getString(R.string.network_error));
                    }
                }
            });
        }catch(Exception ex) {
            // Exceptions from building the body or posting the request end here.
            callback.onFailed(context.getString(R.string.network_error));
        }
	}
	
	public interface LoginCallback {
		/**
		 * Receives the server's descinfo text.
		 */
		void onSuccess(String loginSession);
		
		void onFailed(String message);
	}
}
