/*
 * Keeps one process-wide list of live activities in registration order, with the newest last.
 * register and unregister are driven from activity creation and destruction, and
 * getCurrentActivity and getContext read the newest entry that is not finishing. Every access to
 * the list goes through methods synchronized on the single instance.
 */
package com.my.peiyine;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动栈：MyApplication 在每个 Activity 创建时登记、销毁时移除，
 * 需要界面上下文的地方取栈顶的 Activity（没有时用应用上下文）。
 */
public class SessionHolder {

    private static final SessionHolder instance = new SessionHolder();

    /**
     * Holds strong references until unregister or clear removes them; insertion order is what
     * makes the last entry the top.
     */
    private final List<Activity> activities = new ArrayList<>();

    private SessionHolder() {
    }

    public static SessionHolder getInstance() {
        return instance;
    }

    /**
     * Returns the same object as getInstance.
     */
    public static SessionHolder getSession() {
        return instance;
    }

    public synchronized void register(Activity activity) {
        // Null and an activity already in the list are ignored, so a repeated register keeps the
        // first position.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }

    /** 结束并清空所有登记的 Activity。 */
    public synchronized void clear() {
        // Loops over a copy so that an unregister reached while finishing cannot disturb the
        // iteration; activities already finishing are not finished again but are still dropped
        // from the list.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public synchronized Activity getCurrentActivity() {
        // Searches from the newest down and skips finishing ones: with [A, B] and B finishing, A
        // is returned. The result is null only when the list is empty or every entry is finishing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public Context getContext() {
        Activity activity = getCurrentActivity();
        return activity != null ? activity : MyApplication.getInstance();
    }
}
