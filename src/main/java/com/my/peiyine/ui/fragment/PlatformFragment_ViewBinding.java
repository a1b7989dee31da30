/*
 * Connects PlatformFragment's RecyclerView field to the view in the inflated layout, and clears
 * that field again on unbind. The constructor looks up the view once, and unbind may run only once
 * after it.
 */
package com.my.peiyine.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class PlatformFragment_ViewBinding implements Unbinder {
  private PlatformFragment target;

  public PlatformFragment_ViewBinding(PlatformFragment target, View source) {
    this.target = target;

    // Fails at once if the layout has no view with this id.
    target.mPlatformRv = Utils.findRequiredViewAsType(source, R.id.m_platform_rv, "field 'mPlatformRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PlatformFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlatformRv = null;
  }
}
