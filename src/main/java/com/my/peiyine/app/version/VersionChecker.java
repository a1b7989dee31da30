/*
 * Decides from the remote minimum version whether the installed build may still be used, and
 * records in preferences when a check happened.
 */
package com.my.peiyine.app.version;

import android.app.Activity;

import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.common.config.RemoteConfig;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/**
 * 版本停用开关：服务端配置的最低版本号高于本机版本时，本版本不再可用。
 */
public class VersionChecker {

    private final Activity activity;

    public VersionChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean isValid() {
        // Equal codes count as valid: a local code of 120 against a minimum of 120 passes, and 119
        // fails.
        return CommonUtils.getVersionCode() >= RemoteConfig.getInstance().getMinVersionCode();
    }

    /** 记下本次检查（次数标记与时间） */
    public void markChecked(int flag) {
        PrefsHelper.put(activity, "version_checked", flag);
        // Stored as epoch milliseconds, next to the flag written just before.
        PrefsHelper.put(activity, "version_checked_time", System.currentTimeMillis());
    }
}
