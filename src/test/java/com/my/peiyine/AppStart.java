/*
 * Drives the app from its splash activity through up to ten screens under Robolectric with native
 * graphics, saving a PNG and printing a line for each activity and dialog. Each step runs the main
 * looper until the current activity starts another or a dialog not yet reported is showing. A
 * started activity is built and set up with its intent; a dialog with an agreement view is clicked
 * once. The walk ends on a 15 s timeout, on a dialog it cannot answer, or after ten steps.
 */
package com.my.peiyine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.my.peiyine.ui.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the host's part for the app under Robolectric. It starts the server stand-in, launches the
 * launcher activity from the manifest, lets the main looper run, follows each activity the app starts, reports each
 * screen and dialog shown and saves a picture of it under target/start/. On a first launch the consent dialog is
 * answered "同意" as a person would (-Dstart.agree=false leaves it open).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final File pictures = new File("target/start");
    /**
     * Numbers the pictures in the order they are taken, so file names sort by sequence.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        TestHost.server();
        pictures.mkdirs();
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        report(current);
        // Remembers the dialog already clicked, so a dialog that stays up after the click ends the
        // walk instead of being clicked again.
        Dialog answered = null;
        for (int step = 0; step < 10; step++) {
            Activity shown = current;
            // A one-element array lets the lambda store the dialog it saw for use after the wait.
            Dialog[] dialog = {null};
            try {
                TestHost.runUntil(() -> shadowOf(shown).peekNextStartedActivity() != null
                        || (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing() && dialog[0] != shownDialog, 15000);
            } catch (AssertionError timedOut) {
                System.out.println("[start] nothing more happens on " + current.getClass().getSimpleName());
                break;
            }
            // Takes the intent off the shadow's list, so the next step waits for a fresh one.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                shownDialog = dialog[0];
                report(current.getClass().getSimpleName() + " dialog " + shownDialog.getClass().getSimpleName(), shownDialog.getWindow().getDecorView());
                View agree = shownDialog.findViewById(R.id.agreement);
                // Stops when the dialog has no agreement view, was already answered, or
                // start.agree is false.
                if (agree == null || answered == shownDialog || !Boolean.parseBoolean(System.getProperty("start.agree", "true"))) {
                    break;
                }
                answered = shownDialog;
                System.out.println("[start] tapping 同意");
                agree.performClick();
                continue;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            current = controller.get();
            TestHost.runUntil(() -> true, 0);
            // Lets two seconds of main-looper time pass so the new screen's delayed work appears
            // in its picture.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            report(current);
        }
    }

    /**
     * Read inside the wait condition so that a dialog already reported does not end the next wait.
     */
    private Dialog shownDialog;

    private void report(Activity activity) throws Exception {
        report(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void report(String name, View view) throws Exception {
        File png = new File(pictures, (++shot) + "-" + name.replace(' ', '-') + ".png");
        // Falls back to 480x800 when the view has not been laid out, since a bitmap cannot be
        // created with zero size.
        int w = view.getWidth() > 0 ? view.getWidth() : 480, h = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen " + name + " -> " + png.getPath());
    }
}
