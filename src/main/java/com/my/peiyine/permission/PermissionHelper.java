package com.my.peiyine.permission;

import android.content.Context;

import com.hjq.permissions.XXPermissions;

/**
 * 权限是否已授予。
 */
public class PermissionHelper {

	public static boolean isGranted(Context context, String permission) {
		return XXPermissions.isGranted(context, permission);
	}
}
