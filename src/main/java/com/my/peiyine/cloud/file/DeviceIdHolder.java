/*
 * Holds process-wide device identifiers and flags as mutable static fields that other code reads
 * and writes directly.
 */
package com.my.peiyine.cloud.file;

import android.text.TextUtils;

import com.my.peiyine.MyApplication;
import com.umeng.socialize.utils.DeviceConfig;

public class DeviceIdHolder {
    public static String androidId = "";
    public static String imei;
    public static String oaid;
    public static String serial;
    public static String deviceIdCache;
    public static boolean initialized = false;
    public static String packageName;
    /** 存储权限是否已授予（启动页写入） */
    public static boolean storagePermissionGranted = false;
    /** 服务端发来的短信验证码，输入的验证码与它比较 */
    public static String smsCode;

    public static String getAndroidId() {
        // Fetched lazily and cached; a null or empty result leaves the field empty, so the next
        // call asks DeviceConfig again.
        if(TextUtils.isEmpty(androidId)) {
            androidId = DeviceConfig.getAndroidID(MyApplication.getInstance());
        }
        return androidId;
    }
}
