/*
 * Forwards the outcome of a permission request to SingleSyncActivity: granted permissions go to
 * the activity's handleGranted, while denials fall back to the interface's default onDenied.
 */
package com.my.peiyine.ui.tts;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

public final class PermissionCallbackAdapter implements OnPermissionCallback {
   public final SingleSyncActivity activity;

   public PermissionCallbackAdapter(SingleSyncActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onDenied(List<String> permissions, boolean never) {
      OnPermissionCallback.super.onDenied(permissions, never);
   }

   @Override
   public final void onGranted(List<String> permissions, boolean all) {
      this.activity.handleGranted(permissions, all);
   }
}
