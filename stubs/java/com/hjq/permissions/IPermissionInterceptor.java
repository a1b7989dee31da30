// Stand-in for XXPermissions' IPermissionInterceptor (com.hjq.permissions), which no registry serves.
// The app only hands its interceptors over; the stand-in asks no questions of them.
package com.hjq.permissions;

public interface IPermissionInterceptor {
}
