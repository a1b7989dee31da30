/*
 * Binds RealTypeFragment's grid field and forwards item clicks to its OnItemClick; unbind clears
 * both and throws if called a second time.
 */
package com.my.peiyine.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class RealTypeFragment_ViewBinding implements Unbinder {
  private RealTypeFragment target;

  /**
   * Kept so unbind can remove the item-click listener.
   */
  private View typeLvView;

  public RealTypeFragment_ViewBinding(final RealTypeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.m_type_lv, "field 'mTypeLv' and method 'OnItemClick'");
    target.mTypeLv = Utils.castView(view, R.id.m_type_lv, "field 'mTypeLv'", GridView.class);
    typeLvView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is forwarded; the clicked view and row id are dropped.
        target.OnItemClick(p2);
      }
    });
  }

  @Override
  public void unbind() {
    RealTypeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTypeLv = null;

    ((AdapterView<?>) typeLvView).setOnItemClickListener(null);
    typeLvView = null;
  }
}
