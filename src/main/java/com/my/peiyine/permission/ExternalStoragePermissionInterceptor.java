package com.my.peiyine.permission;

import com.hjq.permissions.IPermissionInterceptor;

/**
 * 权限申请拦截器（存储、录音、相机）；申请、授予和拒绝的流程用 IPermissionInterceptor 的默认实现。
 * reason 是向用户说明为何需要该权限的文字。
 */
public class ExternalStoragePermissionInterceptor implements IPermissionInterceptor {

	private final String reason;

	public ExternalStoragePermissionInterceptor() {
		this(null);
	}

	public ExternalStoragePermissionInterceptor(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}
}
