/*
 * Holds the explanation text for a storage or recording permission request, defaulting to
 * DEFAULT_REASON. It overrides no IPermissionInterceptor method, so the reason is available only
 * through getReason.
 */
package com.my.peiyine.permission;

import com.hjq.permissions.IPermissionInterceptor;

/**
 * XXPermissions 的权限拦截器：申请存储（或录音）权限时说明用途。
 */
public class ExternalStoragePermissionInterceptor implements IPermissionInterceptor {

    public static final String DEFAULT_REASON = "存储权限用于读取和保存音频、视频文件";

    private final String reason;

    public ExternalStoragePermissionInterceptor() {
        this(DEFAULT_REASON);
    }

    public ExternalStoragePermissionInterceptor(String reason) {
        this.reason = reason;
    }

    /** 申请权限前向用户说明的用途 */
    public String getReason() {
        return reason;
    }
}
