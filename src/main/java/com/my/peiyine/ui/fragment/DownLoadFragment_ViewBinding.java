/*
 * Wires DownLoadFragment's views to the fragment: the constructor stores the expandable list in
 * mExpandLv and makes the next button call onClick, and unbind undoes both. The button is kept in
 * nextView so its listener can be removed later.
 */
package com.my.peiyine.ui.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class DownLoadFragment_ViewBinding implements Unbinder {
  private DownLoadFragment target;

  private View nextView;

  public DownLoadFragment_ViewBinding(final DownLoadFragment target, View source) {
    this.target = target;

    View view;
    target.mExpandLv = Utils.findRequiredViewAsType(source,
        R.id.m_expand_lv, "field 'mExpandLv'", ExpandableListView.class);
    view = Utils.findRequiredView(source,
        R.id.m_next_tv, "method 'onClick'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    final DownLoadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExpandLv = null;

    // Removing the listener drops the anonymous class that holds target, so the view no longer
    // keeps the fragment reachable.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
