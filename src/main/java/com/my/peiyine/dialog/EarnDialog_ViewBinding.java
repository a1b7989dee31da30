/*
 * Fills the earn dialog's view fields from a source view and sends confirm and close clicks to its
 * click handler; unbind reverses this and may run only once.
 */
package com.my.peiyine.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class EarnDialog_ViewBinding implements Unbinder {
  private EarnDialog target;

  private View sureView;
  private View closeView;

  public EarnDialog_ViewBinding(EarnDialog dialog, View source) {
    target = dialog;

    // Each required lookup throws if its id is missing from the source view, so the layout must
    // contain all three ids.
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.m_tip_tv, "field 'mTipTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.m_sure_tv, "field 'mSureTv' and method 'onViewClicked'");
    target.mSureTv = Utils.castView(view, R.id.m_sure_tv, "field 'mSureTv'", TextView.class);
    sureView = view;
    // The debouncing listener ignores a second tap that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        dialog.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_close_iv, "method 'onViewClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        dialog.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EarnDialog dialog = target;
    // Clearing target first makes a second unbind call throw instead of touching views that were
    // already released.
    if (dialog == null) throw new IllegalStateException("Bindings already cleared.");

    target = null;
    dialog.mTipTv = null;
    dialog.mSureTv = null;

    sureView.setOnClickListener(null);
    sureView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
