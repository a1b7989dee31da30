/*
 * Holds the app's identity and version fields in one lazily created, process-wide instance. init
 * fills the version, code and channel from the installed package, and the other fields keep their
 * initial values.
 */
package com.my.peiyine;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.my.peiyine.cloud.file.CommonUtils;

/**
 * 应用标识：服务登记、加解密初始化时读取的 appId / appKey 等。
 * 密钥类取值是占位符，发布时由打包配置替换。
 */
public class AppConfig {

    /**
     * volatile so that the double-checked locking in getInstance never returns a partly built
     * instance.
     */
    private static volatile AppConfig instance;

    public String appId = "YOUR_APP_ID";
    public String appKey = "YOUR_APP_KEY";
    public String appSecret = "YOUR_APP_SECRET";
    public String appName = "peiyine";
    public String appVersion = "";
    public String appCode = "";
    public String appFlavor = "";
    public String appChannel = "";

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /** 版本号与渠道在运行时从安装包读取。 */
    public void init() {
        // Without an application instance, init returns and leaves the earlier values.
        Context context = MyApplication.getInstance();
        if (context == null) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName == null ? "" : info.versionName;
            appCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            appVersion = "";
            appCode = "";
        }
        appChannel = CommonUtils.getChannel();
        // appFlavor always mirrors the channel.
        appFlavor = appChannel;
    }
}
