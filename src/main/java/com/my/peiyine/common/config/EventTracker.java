/*
 * Sends analytics events to the analytics agent and also writes each one to the debug log. Every
 * public method ends in one of the two onEvent overloads, which differ only in carrying a single
 * string value or a map of attributes. The anchor helpers build a map of label, anchor id and name
 * and send it under the anchor event id. The error helpers send under fixed ids and need no
 * context from the caller.
 */
package com.my.peiyine.common.config;

import android.content.Context;

import com.my.peiyine.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * 统计埋点：事件交给友盟统计（MobclickAgent），同时写进调试日志。
 * 带标签、主播 id 和主播名的三参数调用都是"使用主播"事件。
 */
public class EventTracker {

    /** 使用主播事件的事件 id */
    public static final String EVENT_ANCHOR = "Anchor_Use";
    public static final String EVENT_ANCHOR_ERROR = "Anchor_Error";
    public static final String EVENT_ERROR = "App_Error";

    /**
     * The log line is written before the context check, so an event still reaches the debug log
     * when neither the given context nor the application instance exists and nothing is sent.
     */
    public static void onEvent(Context context, String event, String value) {
        DebugLogger.log("event " + event + " : " + value);
        Context target = context != null ? context : MyApplication.getInstance();
        if (target != null) {
            MobclickAgent.onEvent(target, event, value);
        }
    }

    public static void onEvent(Context context, String event, Map<String, String> values) {
        DebugLogger.log("event " + event + " : " + values);
        Context target = context != null ? context : MyApplication.getInstance();
        if (target != null) {
            MobclickAgent.onEvent(target, event, values);
        }
    }

    public static void track(Context context, String event, String value) {
        onEvent(context, event, value);
    }

    /**
     * Without a value the event name doubles as its value, so track(ctx, "X") sends "X" with value
     * "X".
     */
    public static void track(Context context, String event) {
        onEvent(context, event, event);
    }

    public static void trackEvent(Context context, String event, HashMap<String, String> values) {
        onEvent(context, event, values);
    }

    public static void trackEvent(Context context, String event) {
        onEvent(context, event, event);
    }

    /** 使用主播：label 是使用的场景（如"视频配音"、"欢迎"） */
    public static void trackEvent(String label, String anchorId, String anchorName) {
        HashMap<String, String> values = new HashMap<>();
        values.put("label", label);
        values.put("anchorId", anchorId);
        values.put("anchorName", anchorName);
        onEvent(MyApplication.getInstance(), EVENT_ANCHOR, values);
    }

    public static void post(String label, String anchorId, String anchorName) {
        trackEvent(label, anchorId, anchorName);
    }

    public static void onAnchorSelected(String label, String anchorId, String anchorName) {
        trackEvent(label, anchorId, anchorName);
    }

    /** 导出作品时用到的主播 */
    public static void trackVoice(String voiceId, String voiceName) {
        trackEvent("导出", voiceId, voiceName);
    }

    /** 找不到的主播名 */
    public static void trackAnchorError(String anchorName) {
        onEvent(MyApplication.getInstance(), EVENT_ANCHOR_ERROR, anchorName);
    }

    /**
     * Title and message are joined by a colon, so ("net", "timeout") sends "net:timeout"; a null
     * part becomes the text null.
     */
    public static void logError(String title, String message) {
        onEvent(MyApplication.getInstance(), EVENT_ERROR, title + ":" + message);
    }
}
