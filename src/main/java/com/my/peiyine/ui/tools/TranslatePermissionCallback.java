/*
 * Passes the granted permissions and the all-granted flag from a permission request on to the
 * activity's reload method, while denials get the interface's default handling unchanged.
 */
package com.my.peiyine.ui.tools;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

public final class TranslatePermissionCallback implements OnPermissionCallback {
  public final TranslateActivity activity;

  public TranslatePermissionCallback(TranslateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDenied(List denied, boolean never) {
    OnPermissionCallback.super.onDenied(denied, never);
  }

  @Override
  public final void onGranted(List granted, boolean all) {
    activity.reload(granted, all);
  }
}
