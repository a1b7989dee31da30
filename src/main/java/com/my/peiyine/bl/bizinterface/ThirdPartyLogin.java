/*
 * Signs in with an external or SMS account using request code "1096". It sends identity and
 * profile fields, then copies the returned user into UserSession and SessionManager. Success
 * handling runs in three try blocks. The first checks the status and sets userId, sid, name and
 * deviceId. The second copies the id and sid to SessionManager and only prints its failures. The
 * third normalizes sex, copies the remaining profile and credentials, saves, stores coins and
 * reports. Error statuses and parse failures return early, so the later blocks run only for status
 * "0".
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.mingyang.common.SessionManager;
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

public class ThirdPartyLogin extends BaseApi {

    public ThirdPartyLogin(Context xcontext) {
        this.context = xcontext;
    }

    public void login(final LoginCallback callback, String authType, String authName, String authPassword,
                      String name, String sex, String qq, String telephone, String weixin, String email, String imgUrl, String unionId) {
        try {
            // Every profile argument is sent exactly as given; sex is sent as a raw string here
            // and normalized only when the reply comes back.
            final HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("authtype", authType);
            map.put("authname", authName);
            map.put("authpassword", authPassword);
            map.put("name", name);
            map.put("sex", sex);
            map.put("qq", qq);
            map.put("telephone", telephone);
            map.put("weixin", weixin);
            map.put("email", email);
            map.put("photo", imgUrl);

            // The union id is sent only for these three exact, case-sensitive auth types. A null
            // authType throws here and lands in the outer catch.
            if (authType.equals("weixin") || authType.equals("qq") || authType.equals("SMS"))
                map.put("authunionid", unionId);

            ApiClient.post(context, "1096", JsonUtils.toJson(map), new StatusCallback() {

                @Override
                public void onFailed(String descInfo) {
                    // Transport failure text goes straight to the caller.
                    callback.onFailed(descInfo);
                }

                @Override
                public void onFailed(String status, String descInfo) {
                    // Failures with a status code go to ReportUtils instead of the LoginCallback.
                    ReportUtils.notifyFailed(this, status, descInfo);
                }

                @Override
                public void onSuccess(String reponsePayload) {
                    JSONObject jobj;
                    try {
                        jobj = new JSONObject(reponsePayload);
                        String status = jobj.getString("status");
                        if (status.equals("0")) {
                            // Only the identity fields are set at this stage; the profile fields
                            // wait for the third block, after SessionManager is updated.
                            UserSession.getInstance().userId = jobj.getString("userid");
                            UserSession.sid = jobj.getString("sid");
                            UserSession.getInstance().name = jobj.getString("name");
                            UserSession.getInstance().deviceId = jobj.getString("uuid");
                            //failed to get deviceId, use generated one
                            if (StringUtil.isEmpty(UserSession.getInstance().deviceId))
                                UserSession.getInstance().deviceId = CommonUtils.getDeviceId(context);
                        } else {
                            // Status 100027 returns with the fixed permission or upgrade message;
                            // any other status returns with the server's descinfo.
                            if (status.equals("100027")) {
                                callback.onFailed("请检查权限或升级版本");
                                return;
                            }
                            callback.onFailed(jobj.getString("descinfo"));
                            // Returning here keeps every later session update on the success path
                            // only.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply or a missing id field stops the login before
                        // SessionManager or the saved session is touched.
                        callback.onFailed(context.getString(R.string.network_error));
                        return;
                    }

                    try {
                        // The shared session gets the same user id and sid. Any exception is
                        // printed and ignored, so login continues without it.
                        SessionManager.getInstance().getSession().setUserId(UserSession.getInstance().userId);
                        SessionManager.getInstance().getSession().setSid(UserSession.sid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        CryptographicUtils cu = new CryptographicUtils();
                        cu.setUserId(UserSession.getInstance().userId, context);

                        // Sex is normalized to an int. For example, "" becomes "0", giving 0; "2"
                        // gives 2; "M" lowercases to "m", giving 0; and "female" or any other text
                        // gives 1.
                        String gender = jobj.getString("sex").toLowerCase();
                        if (StringUtil.isEmpty(gender))
                            gender = "0";
                        if (StringUtil.isNumeric(gender))
                            UserSession.getInstance().sex = Integer.parseInt(gender);
                        else if (gender.equals("m") || gender.equals("man"))
                            UserSession.getInstance().sex = 0;
                        else
                            UserSession.getInstance().sex = 1;

                        UserSession.getInstance().qq = jobj.getString("qq");
                        UserSession.getInstance().weixin = jobj.getString("weixin");
                        UserSession.getInstance().telephone = jobj.getString("telephone");
                        UserSession.getInstance().email = jobj.getString("email");
                        UserSession.getInstance().photo = jobj.getString("photo");
                        // The credentials stored are the ones the caller passed, not values from
                        // the reply.
                        UserSession.getInstance().authType = authType;
                        UserSession.getInstance().authName = authName;
                        UserSession.getInstance().authPassword = authPassword;
                        // The union id is stored for every auth type, even when it was not sent.
                        UserSession.getInstance().authUnionid =  unionId;
                        // A missing "isFirstLogin" throws before save. The fields already set stay
                        // in memory, and the caller gets the network error.
                        UserSession.getInstance().loaded = jobj.getBoolean("isFirstLogin");
                        UserSession.getInstance().save();
                        // Coins are kept only after the session has been saved.
                        keepCoins(jobj);

                        // On success the caller gets the server's descinfo text.
                        callback.onSuccess(jobj.getString("descinfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // By this point userId, sid and deviceId are already set in UserSession
                        // and SessionManager, even though the login is reported as failed.
                        callback.onFailed(context.getString(R.string.network_error));
                    }
                }
            });
        } catch (Exception ex) {
            // Exceptions from building the body or posting the request are reported with the
            // literal text "Exception".
            callback.onFailed("Exception");
        }
    }

    public interface LoginCallback {
        /**
         * Receives the server's descinfo text after the session has been saved.
         */
        void onSuccess(String hintMessage);

        void onFailed(String errorMessage);
    }
}
