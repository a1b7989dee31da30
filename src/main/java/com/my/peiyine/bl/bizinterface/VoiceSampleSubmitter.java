/*
 * Publishes a voice sample to service "1015" through ApiClient, sending the audio and lyric URLs,
 * title, description, voice name, background music, creator, total time and text length. On status
 * "0" it builds a share link from RemoteConfig's share URL prefix and the reply's ID and gives
 * that link to the caller. Status "100027" becomes a fixed message asking the user to check
 * permissions or upgrade, and other statuses pass descinfo to onFailed.
 */
package com.my.peiyine.bl.bizinterface;

import android.content.Context;

import com.my.peiyine.R;
import com.my.peiyine.callback.listener.ReportUtils;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.cloud.file.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceSampleSubmitter extends BaseApi {
    public interface VoiceSampleCallback {
        void onSuccess(String shareLink);

        void onFailed(String failed);
    }

    Context context;

    public VoiceSampleSubmitter(Context context) {
        this.context = context;
    }

    /**
     * Results arrive only through the callback; the two int values are sent as decimal strings.
     */
    public void publish(String audioUrl, String lrcUrl, String title, String description, int textLength, String voicename, String bgmusic, String creator, int totalTime, final VoiceSampleCallback callback) {
        try {
            HashMap params = new HashMap<>();
            params.put("audiourl", audioUrl);
            params.put("lrcurl", lrcUrl);
            params.put("title", title);
            params.put("creator", creator);
            // "%d" turns the int into its decimal text, so 95 becomes "95".
            params.put("totaltime", String.format("%d", totalTime));
            params.put("description", description);
            params.put("voicename", voicename);
            params.put("bgmusic", bgmusic);
            params.put("textlength", String.format("%d", textLength));

            ApiClient.request(context, "1015", JsonUtils.toJson(params), new StatusCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if ( status.equals("0")) {
                            // The link is the prefix plus "?id=" plus the reply's ID; with prefix
                            // P and ID 42 the caller gets "P?id=42".
                            callback.onSuccess(String.format(RemoteConfig.getInstance().getPrefixShareUrl()+"?id=%s", jsonObject.getString("ID")));
                            return;
                        }else if (status.equals("100027")) {
                            callback.onFailed("请检查权限或升级版本");
                            return;
                        }
                        callback.onFailed(jsonObject.getString("descinfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String response) {
                    callback.onFailed(response);
                }

                @Override
                public void onFailed(String extra, String failed) {
                    // Two-argument failures go to ReportUtils, not to VoiceSampleCallback.
                    ReportUtils.notifyFailed(this, extra, failed);
                }
            });
        } catch (Exception ex) {
            // Exceptions thrown out of the request call reach the caller as the network_error
            // string.
            callback.onFailed(context.getString(R.string.network_error));
        }
    }

}
