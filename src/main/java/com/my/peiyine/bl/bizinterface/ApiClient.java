/*
 * Builds a URL from the server setting, a service name and a request code, then sends the JSON
 * body with the session cookie through BizNetWrapper. The public overloads only choose send's two
 * flags: whether failures carry a code, and whether a failed status becomes a plain message. Every
 * path ends in deliver, which calls exactly one StatusCallback method through a Handler on the
 * main looper. Callers may therefore touch views inside their callbacks.
 */
package com.my.peiyine.bl.bizinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.peiyine.R;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.CommonUtils;

import org.json.JSONObject;

/**
 * Sends a request code with its JSON body to the app server through BizNetWrapper and hands the
 * reply to the callback on the main thread.
 * <p>
 * The plain overloads pass every reply to onSuccess (the callers check status/code themselves);
 * the overloads with a mode (TTS and AI) raise a reply whose status is not "0" as
 * onFailed(status, descinfo). A transport failure is onFailed(network error text), and for the overloads with a
 * mode onFailed(transport code, network error text), so that their callers' coded handling ends the task.
 */
public class ApiClient {
    /** The server address setting: system property peiyine.server, else the local server. */
    public static final String SERVER_PROPERTY = "peiyine.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8960";

    /** Status of a request that needs a signed-in user without a valid session. */
    public static final String STATUS_UNAUTHORIZED = "100001";
    /**
     * isAuthError checks this code. BaseApi.sReply, OrderApi and CloudWorksApi use it as the
     * literal "100027" and turn it into the fixed upgrade text.
     */
    public static final String STATUS_UPGRADE = "100027";

    /**
     * send passes this timeout for "api" requests. "tts" requests use TTS_TIMEOUT, which is six
     * times as long (180 against 30).
     */
    private static final int TIMEOUT = 30;
    private static final int TTS_TIMEOUT = 180;
    /**
     * Created once, at class load, on the main looper; deliver posts every callback through it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * A missing property and an empty one both fall back to DEFAULT_SERVER. Any other value is
     * used as it is, so it should carry the scheme and port and no trailing slash, since send adds
     * "/" itself.
     */
    public static String serverUrl() {
        String url = System.getProperty(SERVER_PROPERTY);
        return url == null || url.isEmpty() ? DEFAULT_SERVER : url;
    }

    public static void request(Context context, String code, String json, StatusCallback callback) {
        send(context, "api", code, json, false, false, callback);
    }

    /**
     * Routes to the "tts" service, with its request manager, TTS_TIMEOUT and coded failures, where
     * the plain overload uses "api".
     */
    public static void request(Context context, String code, String json, int mode, StatusCallback callback) {
        send(context, "tts", code, json, true, false, callback);
    }

    /**
     * Takes the same path as request without a mode, so the two names can be swapped.
     */
    public static void post(Context context, String code, String json, StatusCallback callback) {
        send(context, "api", code, json, false, false, callback);
    }

    public static void post(Context context, String code, String json, int mode, StatusCallback callback) {
        send(context, "tts", code, json, true, false, callback);
    }

    /** Auto-renew records: a reply with a failed status reaches onFailed(descinfo). */
    public static void fetchSubscribeRecords(Context context, String code, String json, StatusCallback callback) {
        send(context, "api", code, json, false, true, callback);
    }

    /** Failures after which the synthesizer stops: no session, permission, character quota used up. */
    public static boolean isAuthError(String status) {
        // Parsing comes first, so null or non-numeric text gives false: Integer.parseInt throws
        // NumberFormatException for both. For example, "100050" lies in the inclusive range
        // 100046–100055 and gives true, while "100045" and "abc" give false.
        int code;
        try {
            code = Integer.parseInt(status);
        } catch (NumberFormatException e) {
            return false;
        }
        return status.equals(STATUS_UNAUTHORIZED) || status.equals(STATUS_UPGRADE) || (code >= 100046 && code <= 100055);
    }

    /** The session was refused: the user signs in again. */
    public static void handleUnauthorized(Activity activity) {
        // Nothing opens when there is no activity or it is already closing, so no login screen is
        // started from an activity that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CommonUtils.goLogin(activity);
    }

    private static void send(final Context context, String service, final String code, String json,
                             final boolean codedFailures, final boolean statusToMessage, final StatusCallback callback) {
        // The error text is read here, on the calling thread, because several failure branches of
        // the reply callback need it.
        final String networkError = context.getString(R.string.network_error);
        // For code "1028" on the api service this gives serverUrl() + "/api?c=1028&v=3.0". The
        // code is inserted without encoding, so it has to be URL-safe.
        String url = serverUrl() + "/" + service + "?c=" + code + "&v=3.0";
        // The service name picks the TTS request manager or the shared one. A null body is sent as
        // an empty one, and a missing sid as the cookie "sid=".
        BizNetWrapper.RequestBuilder builder = new BizNetWrapper.RequestBuilder()
                .setRequestManager("tts".equals(service)
                        ? BizNetWrapper.INSTANCE.getTTSRequestManager(context)
                        : BizNetWrapper.INSTANCE.getShareRequestManager(context))
                .setUrl(url)
                .setBody(json == null ? "" : json)
                .setCookies("sid=" + (UserSession.sid == null ? "" : UserSession.sid));
        // The timeout follows the same service choice: 180 for "tts", 30 for "api".
        builder.send("tts".equals(service) ? TTS_TIMEOUT : TIMEOUT, new BizNetWrapper.ResponseCallback() {
            @Override
            public void fail(int statusCode) {
                // Plain requests get onFailed(networkError). Coded ones get onFailed(code,
                // networkError), with the transport's int code turned into text.
                deliver(callback, null, codedFailures ? String.valueOf(statusCode) : null, networkError);
            }

            @Override
            public void progress(float progress) {
            }

            @Override
            public void success(String response) {
                // Only the mode overloads and fetchSubscribeRecords look inside the reply; plain
                // requests hand the raw text to the caller.
                if (codedFailures || statusToMessage) {
                    try {
                        JSONObject reply = new JSONObject(response);
                        // A reply without "status" counts as "0" and passes through as a success.
                        String status = reply.optString("status", "0");
                        if (!"0".equals(status)) {
                            // When descinfo is missing, the network error text takes its place.
                            String message = reply.optString("descinfo", networkError);
                            // statusToMessage is checked before the coded branch, so
                            // fetchSubscribeRecords callers get onFailed(descinfo) without the
                            // status.
                            if (statusToMessage) {
                                deliver(callback, null, null, message);
                            } else {
                                deliver(callback, null, status, message);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        // Non-JSON text in a checked reply becomes onFailed(networkError) with no
                        // status, even for coded requests.
                        deliver(callback, null, null, networkError);
                        return;
                    }
                }
                deliver(callback, response, null, null);
            }
        });
    }

    private static void deliver(final StatusCallback callback, final String body, final String status,
                                final String message) {
        // A null callback drops the outcome and nothing is posted.
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Exactly one method runs. A body means onSuccess; otherwise a status selects the
                // two-argument onFailed, and without one the one-argument onFailed runs.
                if (body != null) {
                    callback.onSuccess(body);
                } else if (status != null) {
                    callback.onFailed(status, message);
                } else {
                    callback.onFailed(message);
                }
            }
        });
    }
}
