// Stand-in for the maker's native crypto helper (com.mingyang.jni.curl.utils, JNI): holds the
// identity (app, device, user) that RequestManager sends with each request.
package com.mingyang.jni.curl.utils;

import android.content.Context;

public class CryptographicUtils {
    private static volatile String sAppId = "";
    private static volatile String sAppKey = "";
    private static volatile String sDeviceId = "";
    private static volatile String sUserId = "";

    public void initAppinfo(String deviceId, String appId, String appKey, String userId, Context context) {
        sDeviceId = nz(deviceId);
        sAppId = nz(appId);
        sAppKey = nz(appKey);
        sUserId = nz(userId);
    }

    public void setDeviceId(String deviceId) {
        sDeviceId = nz(deviceId);
    }

    public void setUserId(String userId, Context context) {
        sUserId = nz(userId);
    }

    public static String appId() {
        return sAppId;
    }

    public static String deviceId() {
        return sDeviceId;
    }

    public static String userId() {
        return sUserId;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
