// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize), which no registry serves. Sign-in
// through WeChat or QQ cannot happen here (no client app): every request ends in onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class UMShareAPI {

    /** Umeng's action code for fetching the platform's profile. */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("2008 " + platform.getName() + " app is not installed"));
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            // Completes at once with null data; no authorisation is held here to remove.
            listener.onComplete(platform, 1, null);
        }
    }

    /**
     * Does nothing; nothing here awaits a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
