/*
 * Binds the equity dialog's image field from a source view and sends close clicks to its onClick;
 * unbind clears both and may run only once.
 */
package com.my.peiyine.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class EquityDialog_ViewBinding implements Unbinder {
  private EquityDialog target;

  private View closeView;

  public EquityDialog_ViewBinding(final EquityDialog target, View source) {
    this.target = target;

    View view;
    target.showEquityPic = Utils.findRequiredViewAsType(source, R.id.show_equity_pic, "field 'showEquityPic'", ImageView.class);
    // This lookup throws if the close id is missing from the layout, so the layout must include
    // it.
    view = Utils.findRequiredView(source, R.id.dialog_equity_close, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EquityDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw.
    this.target = null;

    target.showEquityPic = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
