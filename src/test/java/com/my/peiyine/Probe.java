/*
 * Static helpers that screen tests use to prepare the device, wait for asynchronous work, and read
 * or drive what is shown. Most actions run the main looper afterwards so posted work is done
 * before the test asserts. The waiting helpers poll through TestHost.runUntil and fail after their
 * timeout. Helpers that read started activities take intents off the shadow's list, so each intent
 * is returned once across started, startedClass and awaitStarted.
 */
package com.my.peiyine;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.cloud.file.CommonUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** What the user sees and does, as the tests of screens look at it. */
public final class Probe {
    /**
     * Only static helpers; no instances are made.
     */
    private Probe() {
    }

    /**
     * The device as the app finds it after its start: the server stand-in, storage and microphone granted, the
     * app's folders made, media files playable (2 s each; Robolectric's player knows no file by itself).
     */
    public static void device() throws Exception {
        TestHost.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO");
        CommonUtils.createAppDirs();
        // Every data source is reported as 2000 ms long with no preparation delay, so players can
        // prepare and complete.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** The voices, fetched as at launch (1101, 1102). */
    public static void anchors() throws Exception {
        AnchorManager.instance().loadAnchors();
        // Waits up to 10 s until both the anchor types and a non-empty anchor list are loaded.
        TestHost.runUntil(() -> AnchorManager.instance().getAnchorTypes() != null
                && !AnchorManager.instance().getAnchors().isEmpty(), 10000);
    }

    /** Signs in a new account through the app's own password sign-in (request 1004). */
    public static String signIn() throws Exception {
        return TestLogin.login(RuntimeEnvironment.getApplication());
    }

    /** A sine tone made by the test's own ffmpeg call. */
    public static File tone(File dir, String name, double seconds) throws Exception {
        File f = new File(dir, name);
        // Needs an ffmpeg executable on the PATH. -y overwrites an existing file, lavfi generates
        // a 440 Hz tone at 44100 Hz for the given seconds, and the extension of name picks the
        // output format.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=44100:duration=" + seconds, f.getPath()).redirectErrorStream(true).start();
        // A non-zero exit fails the test.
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
        // getLatestDialog can still return a dialog that was dismissed, so only a showing one
        // counts.
        return d != null && d.isShowing() ? d : null;
    }

    public static boolean shows(Dialog d, String text) {
        // Searches the dialog's whole window, so text anywhere in it is found.
        return d != null && shows(d.getWindow().getDecorView(), text);
    }

    public static boolean shows(View view, String text) {
        return TestScreens.find(view, text) != null;
    }

    /** The selected tab's title and another's are dark enough to read on white, and differ. */
    public static void readableTabs(SlidingTabLayout tabs) {
        assertTrue(tabs.getTabCount() > 1);
        int selected = tabs.getCurrentTab();
        int on = tabs.getTitleView(selected).getCurrentTextColor();
        // Compares with tab 1 when tab 0 is selected, and with tab 0 otherwise.
        int off = tabs.getTitleView(selected == 0 ? 1 : 0).getCurrentTextColor();
        assertNotEquals(on, off);
        for (int c : new int[]{on, off}) {
            // Alpha above 0x80 and luminance below 0.5 mean mostly opaque and darker than
            // mid-grey; the colour in hex is the failure message.
            assertTrue(Integer.toHexString(c), Color.alpha(c) > 0x80 && Color.luminance(c) < 0.5f);
        }
    }

    /** Taps the view with this id (and lets the main looper run: ButterKnife takes one click per frame). */
    public static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    public static void tap(Activity a, int id) {
        tap(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        // Casts to TextView, so the id must name one.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Clicks the view with this id in the dialog. */
    public static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /** The next activity this one started (taken off the list), or null. */
    public static Intent started(Activity a) {
        idle();
        // getNextStartedActivity removes the intent it returns, so a second call sees the one
        // after it.
        return shadowOf(a).getNextStartedActivity();
    }

    public static String startedClass(Activity a) {
        Intent i = started(a);
        // Null when nothing was started; otherwise the class name of the started component.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Waits for the next activity this one starts (async work: requests, ffmpeg, downloads). */
    public static Intent awaitStarted(Activity a, long ms) throws Exception {
        Intent[] next = {null};
        // The one-element array carries the intent out of the lambda; on timeout the
        // AssertionError propagates to the caller.
        TestHost.runUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, ms);
        return next[0];
    }

    /** Waits until a fragment of this type (nested ones too) has its view. */
    public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) throws Exception {
        Object[] found = {null};
        // The fragment tree is searched again on each poll, since fragments appear as the looper
        // runs; the limit is 15 s.
        TestHost.runUntil(() -> (found[0] = find(a.getSupportFragmentManager(), type)) != null, 15000);
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f;
            // Descends depth first into the child managers of added fragments, so a nested match
            // is found before later siblings are checked.
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Waits until the view shows a picture the server stand-in served (landscape; the app's placeholders are square). */
    public static void servedPicture(ImageView v) throws Exception {
        // A width greater than the height tells a served landscape image from the square
        // placeholders.
        TestHost.runUntil(() -> v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth()
                > ((BitmapDrawable) v.getDrawable()).getBitmap().getHeight(), 10000);
    }

    /** Lays the list out on a phone-sized screen so its rows exist. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs; layout then fixes the bounds at 1080x4000 so the
        // list binds the rows that fit.
        list.layout(0, 0, 1080, 4000);
        return list;
    }
}
