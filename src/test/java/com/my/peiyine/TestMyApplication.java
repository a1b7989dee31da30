/*
 * Robolectric's application class for the app. Before MyApplication starts, it turns on activity
 * checking, so a started intent must resolve to a known activity. It then registers three outside
 * activities with intent filters: the chooser, an http/https viewer and the permission request
 * screen. That way share sheets, links and requestPermissions resolve the way they do on a device.
 * Every registration goes through answer().
 */
package com.my.peiyine;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * The app as every Robolectric test runs it (Robolectric takes Test + the manifest's application class by name):
 * MyApplication, with started activities checked against the manifest as a device does, and what every device
 * answers besides the app: the system's share sheet, a browser and the
 * permission dialog.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        // This comes before super.onCreate, so even activities the app starts during its own
        // startup are checked.
        shadowOf(this).checkActivities(true);
        IntentFilter share = new IntentFilter(Intent.ACTION_CHOOSER);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        answer(new ComponentName("android", "com.android.internal.app.ChooserActivity"), share);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        // Both schemes sit on one filter, so https links resolve as well as http ones.
        web.addDataScheme("http");
        web.addDataScheme("https");
        answer(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), web);
        // the system's permission dialog, started by Activity.requestPermissions (Robolectric names its package)
        IntentFilter grant = new IntentFilter("android.content.pm.action.REQUEST_PERMISSIONS");
        grant.addCategory(Intent.CATEGORY_DEFAULT);
        answer(new ComponentName("org.robolectric.permissioncontroller",
                "org.robolectric.permissioncontroller.GrantPermissionsActivity"), grant);
        // The app's own startup runs last, after every filter is in place.
        super.onCreate();
    }

    /**
     * addActivityIfNotPresent leaves an existing entry untouched, then the filter is attached to
     * that component.
     */
    private void answer(ComponentName activity, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(getPackageManager());
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, filter);
    }
}
