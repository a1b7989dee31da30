/*
 * A test helper that registers itself on the RxBus and collects every RefreshEvent posted under
 * the "refresh" tag, in arrival order; last looks up the newest event with a given action. Call
 * stop to unregister; until then the instance keeps receiving events.
 */
package com.my.peiyine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.bl.rxbus.RefreshEvent;

import java.util.ArrayList;
import java.util.List;

/** Records the RxBus "refresh" events the app posts, as a screen listening on the bus would. */
public class RefreshEvents {
    public final List<RefreshEvent> events = new ArrayList<>();

    public static RefreshEvents listen() {
        RefreshEvents r = new RefreshEvents();
        RxBus.get().register(r);
        return r;
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        events.add(event);
    }

    /** The last event with this action, after the main looper has delivered what was posted. */
    public RefreshEvent last(String action) {
        // Delivery happens on the main thread, so the looper runs first to hand over pending
        // posts.
        shadowOf(Looper.getMainLooper()).idle();
        RefreshEvent found = null;
        for (RefreshEvent e : events) {
            // Later matches overwrite earlier ones, leaving the newest; the result is null when
            // none matches.
            if (action.equals(e.action)) found = e;
        }
        return found;
    }

    public void stop() {
        // Unregisters this instance from the bus so it receives no further events.
        RxBus.get().unregister(this);
    }
}
