// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), which no registry serves.
// Page statistics are not sent anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Custom events are not sent anywhere. */
    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
    }
}
