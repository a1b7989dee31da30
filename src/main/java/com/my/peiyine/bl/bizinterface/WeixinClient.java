/*
 * Makes HTTP POST calls through ApiClient.serverUrl() to a "/weixin" relay: one fetches an access
 * token, and two use that token to create a URL link or an unlimited QR code image for the current
 * UserSession user. Each call starts its own Thread, so the callbacks run on that worker thread,
 * not the main thread. The usual order is getAccessToken first, then passing the token from its
 * onSuccess into generateUrlLink or getUnlimitedQrCode. The shared cancelled flag suppresses every
 * callback while it is true. Every failure, whatever its cause, is reported as the same
 * network_error string.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.my.peiyine.R;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.callback.listener.StatusCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class WeixinClient extends BaseApi {
    /**
     * Checked before each callback on the worker threads. Only getAccessToken writes it, resetting
     * it to false, and it is an unsynchronized Boolean.
     */
    private Boolean cancelled = false;

    Context context;
    public WeixinClient(Context context){
        this.context = context;
    }

    /**
     * POSTs a JSON body to the generate_urllink relay, with the token in the query string, and
     * returns the "url_link" string from the reply.
     */
    public void generateUrlLink(final String accessToken,final StatusCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    java.lang.String surl = ApiClient.serverUrl() + "/weixin/wxa/generate_urllink?access_token="+accessToken;
                    URL url = new URL(surl);

                    JSONObject params = new JSONObject();

                    params.put("path", "pages/index/index");
                    // The user id is read from UserSession when the thread runs, not when the
                    // method is called.
                    params.put("query", "userid="+UserSession.getInstance().userId);
                    params.put("env_version", "release");
                    params.put("is_expire", true);
                    params.put("expire_type", 1);
                    params.put("expire_interval", 30);


                    String body = params.toString();
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only a connect timeout of 20000 ms is set, so reading the reply has no
                    // timeout set here.
                    conn.setConnectTimeout(20000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.connect();

                    OutputStreamWriter out = new OutputStreamWriter(
                            conn.getOutputStream(), "UTF-8");
                    out.write(body);
                    out.flush();

                    InputStream is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is));
                    String line;
                    String retStr = "";
                    // Lines are joined without separators, which is harmless for a JSON reply.
                    while ((line = reader.readLine()) != null)
                        retStr += line;
                    reader.close();
                    conn.disconnect();
                    JSONObject obj = new JSONObject(retStr);
                    // An error reply without "url_link" throws JSONException. An HTTP error status
                    // makes getInputStream throw. Both reach the catch below.
                    String urlLink = obj.getString("url_link");
                    if(!cancelled && callback != null)
                        callback.onSuccess(urlLink);
                }catch (Exception e){
                    // The exception's detail is discarded; the caller only gets the localized
                    // network_error text.
                    if(!cancelled && callback != null)
                        callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }


    /**
     * Setting cancelled to false here re-enables callbacks for this request and for any later link
     * or QR code requests.
     */
    public void getAccessToken(final StatusCallback callback){
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The appid and secret from RemoteConfig go in the query string, not in the
                    // body.
                    java.lang.String surl = ApiClient.serverUrl() + "/weixin/cgi-bin/token?grant_type=client_credential&appid="+
                            RemoteConfig.getInstance().getMiniProgramAppId()+"&secret="+RemoteConfig.getInstance().getMiniProgramSecret();
                    URL url = new URL(surl);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.connect();

                    // The output stream is opened and flushed but nothing is written, so the
                    // request is a POST with an empty body.
                    OutputStreamWriter out = new OutputStreamWriter(
                            conn.getOutputStream(), "UTF-8");
                    out.flush();

                    InputStream is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is));
                    String line;
                    String retStr = "";
                    while ((line = reader.readLine()) != null)
                        retStr += line;
                    reader.close();
                    conn.disconnect();
                    JSONObject obj = new JSONObject(retStr);
                    // The token from "access_token" goes to onSuccess as a String. A reply without
                    // that field ends in the network_error failure.
                    String accessToken = obj.getString("access_token");
                    if(!cancelled && callback != null)
                        callback.onSuccess(accessToken);
                }catch (Exception e){
                    if(!cancelled && callback != null)
                        callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * POSTs page, env_version, width 280 and scene set to the current user id. The reply body is
     * treated as image data, not JSON.
     */
    public  void getUnlimitedQrCode(final String accessToken, final QrCodeCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    java.lang.String surl = ApiClient.serverUrl() + "/weixin/wxa/getwxacodeunlimit?access_token="+accessToken;
                    URL url = new URL(surl);

                    JSONObject params = new JSONObject();

                    params.put("page", "pages/index/index");
                    params.put("env_version", "release");
                    params.put("width", 280);
                    params.put("scene", UserSession.getInstance().userId);
                    String body = params.toString();
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.connect();

                    OutputStreamWriter out = new OutputStreamWriter(
                            conn.getOutputStream(), "UTF-8");
                    out.write(body);
                    out.flush();

                    InputStream is = conn.getInputStream();
                    // The stream is read only when callbacks are still wanted.
                    // BitmapFactory.decodeStream returns null for data it cannot decode, so a
                    // non-image reply reaches onSuccess as a null bitmap.
                    if(!cancelled && callback != null) {
                        Bitmap bmap = BitmapFactory.decodeStream(is);
                        callback.onSuccess(bmap);
                    }
                    // Disconnects whether or not the body was read.
                    conn.disconnect();
                }catch (Exception e){
                    if(!cancelled && callback != null)
                        callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * Both methods are called on the worker thread started by getUnlimitedQrCode, so any UI work
     * must be moved to the main thread by the caller.
     */
    public interface QrCodeCallback {


        void onSuccess(Bitmap bitmap);

        void onFailed(String cause);
    }
}
