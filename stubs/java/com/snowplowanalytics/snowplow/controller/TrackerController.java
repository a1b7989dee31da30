// Stand-in for the Snowplow Android tracker's TrackerController (com.snowplowanalytics.snowplow.controller).
package com.snowplowanalytics.snowplow.controller;

public class TrackerController {

    private String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
