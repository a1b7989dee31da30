package com.my.peiyine.permission;

import android.content.Context;

import com.hjq.permissions.XXPermissions;

/**
 * 权限检查：是否已授予某项权限（经 XXPermissions）。
 */
public class PermissionHelper {

    /**
     * Delegates to XXPermissions.isGranted for one permission string, with no request or caching
     * of its own.
     */
    public static boolean isGranted(Context context, String permission) {
        return XXPermissions.isGranted(context, permission);
    }
}
