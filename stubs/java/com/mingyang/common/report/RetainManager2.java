// Stand-in for the maker's retention/analytics reporter (com.mingyang.common.report): analytics
// are not sent anywhere; events are kept in memory (last 100) and logged.
package com.mingyang.common.report;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RetainManager2 {
    private static final RetainManager2 INSTANCE = new RetainManager2();
    private final List<String> events = new ArrayList<>();

    public static RetainManager2 getInstance() {
        return INSTANCE;
    }

    public void reportEvent(Context context, String category, String action, String label, Object extra) {
        record("event:" + category + "/" + action + "/" + label);
    }

    public void reportLaunch(Context context, Object extra) {
        record("launch");
    }

    public void reportPay(Context context, Object extra) {
        record("pay");
    }

    public void reportRegister(Context context, Object extra) {
        record("register");
    }

    public void reportAction(Context context, Object extra) {
        record("action");
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String event) {
        if (events.size() >= 100) {
            events.remove(0);
        }
        events.add(event);
        Log.d("RetainManager2", event);
    }
}
