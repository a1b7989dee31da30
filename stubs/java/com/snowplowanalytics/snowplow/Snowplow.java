// Stand-in for the Snowplow Android tracker's Snowplow (com.snowplowanalytics.snowplow), kept as a
// plain analytics stand-in. The app never creates a tracker, so none is found, as with the real SDK.
package com.snowplowanalytics.snowplow;

import com.snowplowanalytics.snowplow.controller.TrackerController;

public final class Snowplow {

    private Snowplow() {
    }

    public static TrackerController getTracker(String namespace) {
        // Always null, unlike Snowplow, which returns the tracker created under this namespace.
        return null;
    }
}
