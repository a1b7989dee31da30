/*
 * Looks up MyRecordFragment's list, empty-state, refresh and tip views in an inflated layout and
 * assigns them to its fields. unbind clears the same four fields. Calling unbind a second time
 * throws.
 */
package com.my.peiyine.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.peiyine.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class MyRecordFragment_ViewBinding implements Unbinder {
  private MyRecordFragment target;

  public MyRecordFragment_ViewBinding(MyRecordFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view or the view is not of the given
    // class, so a layout change shows up at bind time.
    target.mRecordLv = Utils.findRequiredViewAsType(source,
        R.id.m_record_lv, "field 'mRecordLv'", RecyclerView.class);
    target.mEmptyLl = Utils.findRequiredViewAsType(source,
        R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source,
        R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.mTipLl = Utils.findRequiredViewAsType(source,
        R.id.m_tip_ll, "field 'mTipLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MyRecordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so any later unbind call hits the check above and
    // fails.
    this.target = null;

    target.mRecordLv = null;
    target.mEmptyLl = null;
    target.refreshLayout = null;
    target.mTipLl = null;
  }
}
