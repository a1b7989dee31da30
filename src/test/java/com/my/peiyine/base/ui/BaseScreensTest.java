/*
 * Robolectric tests of behaviour every screen inherits. They cover HomeActivity's portrait
 * orientation, the loading dialog, the mic-busy flag and posts dropped on destroy. They also check
 * InvitedAdapter's row and child click positions on a RecyclerView and LoadingDialog's back
 * handling with its reset event. Each test builds its own activity, and @Before only prepares the
 * server.
 */
package com.my.peiyine.base.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.peiyine.R;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.TestHost;
import com.my.peiyine.bl.bizinterface.model.Bills;
import com.my.peiyine.dialog.CommonDialog;
import com.my.peiyine.dialog.LoadingDialog;
import com.my.peiyine.ui.adapter.InvitedAdapter;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.peiyine.ui.tts.SpeedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What every screen gets from BaseActivity, BaseRecyclerAdapter and the busy spinner. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    @Before
    public void server() throws Exception {
        TestHost.server();
    }

    // J9
    @Test
    public void screensArePortraitShowTheLoadingCaptionCheckTheMicAndDropPostsOnClose() {
        // setup() brings the activity to resumed, so orientation and dialogs behave as on a
        // visible screen.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());

        home.showLoadingSimple("加载中");
        // Idling lets a dialog shown through a post appear before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof CommonDialog && loading.isShowing());
        // The caption passed to showLoadingSimple must land in the txt_info view of the
        // CommonDialog.
        assertEquals("加载中", ((TextView) loading.findViewById(R.id.txt_info)).getText().toString());
        home.dismissLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        // an added display (screen recording, casting) counts as the mic being busy
        assertFalse(home.isMicBusy());
        // Display id 2 is added and then removed, and the flag must follow both changes.
        home.onDisplayAdded(2);
        assertTrue(home.isMicBusy());
        home.onDisplayRemoved(2);
        assertFalse(home.isMicBusy());

        boolean[] ran = {false};
        // The runnable is posted with a 1000 ms delay. The screen is then destroyed and the clock
        // moved 2000 ms, past the delay, so a run would show posts survive destroy.
        home.postDelayed(() -> ran[0] = true, 1000);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(ran[0]);
    }

    // J10
    @Test
    public void listRowsReportTheirPositionAndListenersAreFixedOnceAttached() {
        SpeedActivity screen = Robolectric.buildActivity(SpeedActivity.class).setup().get();
        // Three empty HistoryBean rows are enough, since only positions are checked.
        InvitedAdapter adapter = new InvitedAdapter(screen);
        List<Bills.HistoryBean> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) rows.add(new Bills.HistoryBean());
        adapter.setData(rows);
        // clicked[0] records the whole-row position and clicked[1] the m_time_tv child position.
        // The value -1 means not clicked yet.
        int[] clicked = {-1, -1};
        adapter.setItemClickListener((parent, view, position) -> clicked[0] = position);
        adapter.setChildClickListener(R.id.m_time_tv, (parent, view, position) -> clicked[1] = position);

        RecyclerView list = new RecyclerView(screen);
        list.setAdapter(adapter);
        // The list was given no layout manager, so this expects attaching the adapter to supply a
        // LinearLayoutManager.
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        list.measure(0, 0);
        // Measuring and laying out in a 1080 x 1920 box makes the list create its rows. All three
        // fit, which the child count confirms.
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getChildCount());

        // Row 2 is tapped as a whole and row 1 only on its m_time_tv, so the two listeners must
        // report different positions: 2 and 1.
        list.getChildAt(2).performClick();
        list.getChildAt(1).findViewById(R.id.m_time_tv).performClick();
        assertEquals(2, clicked[0]);
        assertEquals(1, clicked[1]);
        // Once the adapter is on a list, a new item listener must throw IllegalStateException. If
        // the call returns normally, the AssertionError fails the test.
        try {
            adapter.setItemClickListener((parent, view, position) -> { });
            throw new AssertionError("a listener set after attach is refused");
        } catch (IllegalStateException expected) {
        }
    }

    // J11
    @Test
    public void spinnerShowsItsCaptionAndBackAsksTheScreensToReset() {
        SpeedActivity screen = Robolectric.buildActivity(SpeedActivity.class).setup().get();
        // Listening starts before the spinner opens, so the reset posted by back is caught.
        RefreshEvents events = RefreshEvents.listen();
        LoadingDialog spinner = new LoadingDialog(screen, "导出中...");
        spinner.showDialog();
        assertEquals("导出中...", ((TextView) spinner.findViewById(R.id.txt_info)).getText().toString());
        // A non-null animation on imageView shows the spinner is turning once shown.
        assertNotNull(spinner.findViewById(R.id.imageView).getAnimation());

        spinner.onBackPressed();
        assertFalse(spinner.isShowing());
        assertNotNull(events.last("reset"));

        // with a listener that refuses, back keeps it open and posts nothing
        events.events.clear();
        spinner.showDialog();
        // The refusing listener is set after showDialog. Because it returns false, back neither
        // closes the dialog nor posts reset.
        spinner.setBackPressedLister(() -> false);
        spinner.onBackPressed();
        assertTrue(spinner.isShowing());
        assertEquals(null, events.last("reset"));
        // Stops this listener, so it no longer receives events after the test.
        events.stop();
    }
}
