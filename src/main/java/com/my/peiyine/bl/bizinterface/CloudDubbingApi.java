/*
 * Wraps three cloud-dubbing server operations (create, update, delete) as asynchronous calls. Each
 * call posts a JSON-encoded parameter map to ApiClient under an operation code and translates the
 * reply for the caller's StatusCallback. Every method follows the same path: build the map, post
 * it, then in the inner callback parse the reply's "code" field. The raw reply is passed on for
 * "200", a fixed permission/upgrade message replaces it for "100027", and the server's "message"
 * is forwarded otherwise. Parse errors, transport failures and exceptions thrown while sending all
 * collapse to the app's network_error string.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.cloud.file.JsonUtils;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudDubbingApi extends BaseApi {

    public CloudDubbingApi(Context context) {
        this.context = context;
    }

    /**
     * Sends the caller's map unchanged under operation "2002"; its keys and values go straight
     * into the JSON body, and this method adds no checks of its own.
     */
    public void updateDubbing(HashMap<String, String> params, final StatusCallback callback) {
        try {
            ApiClient.post(context, "2002", JsonUtils.toJson(params),
                    new StatusCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                // A reply that is not valid JSON or has no "code" field throws
                                // JSONException here, which the catch below turns into
                                // network_error; a plain-text reply, for example, reaches the
                                // caller as network_error rather than as its own text.
                                JSONObject resultObject = new JSONObject(result);
                                String code = resultObject.getString("code");
                                if (code.equals("200")) {
                                    callback.onSuccess(result);
                                } else if (code.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    // Any other non-200 code forwards the server's message; if
                                    // that field is absent, getString throws and the catch reports
                                    // network_error instead.
                                    callback.onFailed(resultObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                callback.onFailed(context.getString(R.string.network_error));
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String result) {
                            // The transport failure text is dropped; the caller only receives the
                            // localized network_error string.
                            callback.onFailed(context.getString(R.string.network_error));
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // The two-argument failure goes to ReportUtils.notifyFailed together
                            // with this inner callback; the outer callback is not called from this
                            // branch.
                            ReportUtils.notifyFailed(this, code, message);
                        }
                    });
        } catch (Exception e) {
           // Catches anything thrown synchronously while encoding or posting, so such a failure
           // still reaches the caller as network_error.
           callback.onFailed(context.getString(R.string.network_error));
        }

    }

    /**
     * Deletes by id: the body is the single-entry map {"id": dubbingId}, posted under operation
     * "2003", and the reply is handled the same way as in updateDubbing.
     */
    public void deleteDubbing(String dubbingId, final StatusCallback callback) {
        try {
            HashMap params = new HashMap();
            params.put("id", dubbingId);
            ApiClient.post(context, "2003", JsonUtils.toJson(params),
                    new StatusCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                String code = resultObject.getString("code");
                                if (code.equals("200")) {
                                    callback.onSuccess(result);
                                } else if (code.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(resultObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                callback.onFailed(context.getString(R.string.network_error));
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String result) {
                            callback.onFailed(context.getString(R.string.network_error));
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            ReportUtils.notifyFailed(this, code, message);
                        }
                    });
        } catch (Exception e) {
            callback.onFailed(context.getString(R.string.network_error));
        }

    }

    /**
     * Builds the upload body from ttsData's fields and posts it under operation "2001". Unlike the
     * other two methods, it also logs non-200 replies and transport failures to EventTracker under
     * "Click_Save" before the caller is told.
     */
    public void addCloud(TTSData ttsData, final StatusCallback callback) {
        try {
            HashMap params = new HashMap();
            // Title and text pass through SharedPrefs.Keeper.MessageUtils.Codec.encode before
            // sending; the other fields go into the map without encoding.
            params.put("title", SharedPrefs.Keeper.MessageUtils.Codec.encode(ttsData.title));
            params.put("text", SharedPrefs.Keeper.MessageUtils.Codec.encode(ttsData.text));
            // Appending "" sends the value in its string form, so a fee of 5 would be sent as "5";
            // fields put without it keep whatever type they have in this raw map.
            params.put("fee", ttsData.fee + "");
            params.put("textInterval", ttsData.textInterval + "");
            params.put("textlength", ttsData.textLength + "");
            params.put("textVolumeRatio", ttsData.textVolumeRatio);
            params.put("lrcurl", ttsData.ossLrcUrl);
            params.put("afterTextTime", ttsData.afterTextTime + "");
            params.put("beforeTextTime", ttsData.beforeTextTime + "");
            params.put("musicurl", ttsData.musicurl);
            params.put("musicname", ttsData.bgMusicName);
            params.put("musicStartTime", ttsData.musicStartTime);
            params.put("musicEndTime", ttsData.musicEndTime);
            params.put("anchorid", ttsData.anchorid);
            params.put("anchorImgUrl", ttsData.anchorImgUrl);
            params.put("anchor", ttsData.voiceName);
            params.put("musicVolumeRatio", ttsData.musicVolumeRatio);
            params.put("anchorVolume", ttsData.anchorVolume);
            params.put("loopTime", ttsData.loopTime + "");
            params.put("speed", ttsData.speed);
            params.put("audiourl", ttsData.ossMp3Url);
            params.put("totaltime", ttsData.totaltime);
            params.put("description", ttsData.desc);
            // Keys such as "loaclfilepath", "textlength" and "lrcurl" are sent exactly as spelled,
            // so renaming one changes the JSON key the server receives.
            params.put("loaclfilepath", ttsData.loaclfilepath);
            params.put("mBgmContinue", ttsData.mBgmContinue + "");
            params.put("volDec", ttsData.volDec + "");
            params.put("iconurl", ttsData.iconurl);

            ApiClient.post(context, "2001", JsonUtils.toJson(params),
                    new StatusCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                String code = resultObject.getString("code");
                                if (code.equals("200")) {
                                    callback.onSuccess(result);
                                } else {
                                    // The full raw reply is logged before the failure message is
                                    // chosen, so both the 100027 branch and the generic branch are
                                    // recorded.
                                    EventTracker.track(context, "Click_Save", "addCloud result==" + result);
                                    if (code.equals("100027")) {
                                        callback.onFailed("请检查权限或升级版本");
                                    } else {
                                        callback.onFailed(resultObject.getString("message"));
                                    }
                                }
                            } catch (JSONException e) {
                                callback.onFailed(context.getString(R.string.network_error));
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String result) {
                            // The transport failure text is logged here even though the caller
                            // only gets network_error.
                            EventTracker.track(context, "Click_Save", "addCloud info==" + result);
                            callback.onFailed(context.getString(R.string.network_error));
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            ReportUtils.notifyFailed(this, code, message);
                        }
                    });
        } catch (Exception e) {
            callback.onFailed(context.getString(R.string.network_error));
        }

    }

}
