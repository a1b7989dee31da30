/*
 * Returns the running app's package name from the MyApplication instance, or the caller's default
 * when that instance or its package name is null.
 */
package com.my.peiyine.report;

import com.my.peiyine.MyApplication;

/**
 * 上报用的包名：取运行中安装包的包名，取不到时用传入的默认包名。
 */
public class PackageNameResolver {

    public static String resolve(String defaultName) {
        MyApplication app = MyApplication.getInstance();
        if (app != null && app.getPackageName() != null) {
            return app.getPackageName();
        }
        return defaultName;
    }
}
