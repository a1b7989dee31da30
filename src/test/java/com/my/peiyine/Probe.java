package com.my.peiyine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.peiyine.bl.bizinterface.PasswordLogin;
import com.my.peiyine.business.db.UserSession;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the user sees and does, as the tests of screens look at it. */
public final class Probe {
    private static int accounts;

    private Probe() {
    }

    /** Signs in a new account through the app's own password sign-in (request 1004). */
    public static String signIn() throws Exception {
        TestHost.server();
        boolean[] done = {false};
        new PasswordLogin(RuntimeEnvironment.getApplication()).login(new PasswordLogin.LoginCallback() {
            @Override public void onSuccess(String s) { done[0] = true; }
            @Override public void onFailed(String m) { throw new AssertionError(m); }
        }, "email", "user" + System.nanoTime() + (accounts++) + "@test.local", "secret1");
        TestHost.runUntil(() -> done[0], 10000);
        return UserSession.getInstance().userId;
    }

    /** Media files play as on a device (Robolectric's player knows no file by itself): 2 s each. */
    public static void playableMedia() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** A sine tone made by the test's own ffmpeg call. */
    public static java.io.File tone(java.io.File dir, String name, double seconds) throws Exception {
        java.io.File f = new java.io.File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=44100:duration=" + seconds, f.getPath()).redirectErrorStream(true).start();
        if (p.waitFor() != 0) throw new AssertionError("ffmpeg failed");
        return f;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on screen now, or null. */
    public static Dialog dialog() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static boolean shows(Dialog d, String text) {
        return d != null && shows(d.getWindow().getDecorView(), text);
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Clicks the view with this id in the dialog on screen. */
    public static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /** The next activity this one started (taken off the list), or null. */
    public static Intent started(Activity a) {
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    public static String startedClass(Activity a) {
        Intent i = started(a);
        return i == null ? null : i.getComponent().getClassName();
    }
}
