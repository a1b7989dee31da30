// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), which no registry serves.
// Page statistics are not sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
