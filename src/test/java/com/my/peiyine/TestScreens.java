/*
 * Shared helpers for screen tests. start() resets the server, permissions, stored works, the
 * session and the app folders before each test. open() builds a fully set-up activity and records
 * its controller, so closeAll() can tear every one down afterwards. click() and pause() drive taps
 * and then drain the main looper. find(), shows() and idLabels() search view trees depth first for
 * text. login(int) signs a new user in, sets their membership on the server and refreshes until
 * UserManager agrees.
 */
package com.my.peiyine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.coinpay.callback.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Screens opened by a test, and what a user does on them; state the JVM keeps between tests is reset in start(). */
public final class TestScreens {
    /**
     * Holds every controller open() built. closeAll() destroys them and empties the list, so a
     * test that skips closeAll leaves its screens alive into the next test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private TestScreens() {
    }

    /** For a @Before: server, storage granted, no records, logged out, clicks on, the app's folders made. */
    public static void start() throws Exception {
        TestHost.server();
        TestHost.enableClicks();
        // Storage and camera are granted up front, so screens never stop at the permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        TtsDataDao dao = TtsDataDao.getInstance(RuntimeEnvironment.getApplication());
        // Deletes every stored TTSData row one by one, so each test starts with no works.
        for (TTSData d : dao.queryAll()) dao.delete(d);
        UserSession.getInstance().clear();
        // the app's folders are fixed at first use in this JVM; make them again as the app does at start
        CommonUtils.createAppDirs();
    }

    /** For an @After: the bus outlives a test, so screens left open would keep receiving its events. */
    public static void closeAll() {
        // Each screen goes through pause, stop and destroy in the order a real close takes.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // returned screen accepts taps at once.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** A tap, then the main looper runs what it posted (ButterKnife re-enables clicks that way). */
    public static void click(View view) {
        // performClick returns false when the view has no click listener, so tapping an unwired
        // view fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screens ignore a second tap within 800 ms of wall time. */
    public static void pause() throws InterruptedException {
        // 850 ms leaves 50 ms of margin over the 800 ms window. The looper is then idled to run
        // whatever was posted while sleeping.
        Thread.sleep(850);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean shows(Dialog dialog, String text) {
        // A null or hidden dialog gives false without walking its views.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** The text view (or button) showing text, or null. */
    public static View find(View view, String text) {
        // The check uses contains, so searching "a.mp3" also finds a view reading "/x/a.mp3". A
        // view is checked before its children, so the first match in depth-first order wins.
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Texts and hints under view, hidden ones too, that are a view id's words ("copy id", "tts play") or "标题". */
    public static List<String> idLabels(View view) {
        List<String> found = new ArrayList<>();
        // Only a TextView contributes, with both its text and its hint. Any other view adds
        // nothing itself, and only its children are searched.
        for (CharSequence s : view instanceof TextView ? new CharSequence[] {((TextView) view).getText(), ((TextView) view).getHint()} : new CharSequence[0]) {
            // The pattern takes lowercase words starting with a letter, such as "copy id" or
            // "tts_play", and rejects "Copy" or "2x".
            if (s != null && (s.toString().matches("[a-z][a-z0-9 _]*") || s.toString().equals("标题"))) found.add(s.toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) found.addAll(idLabels(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    /** Signs a new user in (1004) and, with vipDays > 0, makes them a member the way the app learns it (1042). */
    public static String login(int vipDays) throws Exception {
        String user = TestLogin.login(RuntimeEnvironment.getApplication());
        // The server records the membership with vipDays and 0. A vipDays of 0 leaves the user a
        // non-member.
        TestHost.server().setMembership(user, vipDays, 0);
        // a refresh the screens started earlier may still land first: ask until the answer holds
        for (int i = 0; i < 5 && UserManager.getInstance().isVip() != vipDays > 0; i++) {
            boolean[] refreshed = {false};
            UserManager.getInstance().refreshMembership(null, () -> refreshed[0] = true);
            // Each refresh is waited on before the loop checks again, so the next comparison sees
            // that refresh's answer.
            TestHost.runUntil(() -> refreshed[0], 10000);
        }
        assertEquals(vipDays > 0, UserManager.getInstance().isVip());
        return user;
    }
}
