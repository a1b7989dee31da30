/*
 * Binds a LocalVideoSelectFragment's input box, list, empty-state and loading containers into its
 * fields. Taps on the search view go to the fragment's onClick. unbind reverses this and rejects a
 * second call.
 */
package com.my.peiyine.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class LocalVideoSelectFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, and that null serves as the already-unbound marker.
   */
  private LocalVideoSelectFragment target;

  private View viewSearchLl;

  public LocalVideoSelectFragment_ViewBinding(final LocalVideoSelectFragment target,
      View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent or the view is not of the given class.
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    target.mLocalLv = Utils.findRequiredViewAsType(source, R.id.m_local_lv, "field 'mLocalLv'", ListView.class);
    target.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);
    target.mLoadingLl = Utils.findRequiredViewAsType(source, R.id.m_loading_ll, "field 'mLoadingLl'", LinearLayout.class);
    // No fragment field exists for search, so this reference exists only to detach the listener.
    view = Utils.findRequiredView(source, R.id.m_search_ll, "method 'onClick'");
    viewSearchLl = view;
    // Clicks pass through the debouncing listener, which drops rapid repeats before onClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LocalVideoSelectFragment target = this.target;
    // A second unbind stops here, before the nulled listener view would be touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputEt = null;
    target.mLocalLv = null;
    target.mEmptyLl = null;
    target.mLoadingLl = null;

    viewSearchLl.setOnClickListener(null);
    viewSearchLl = null;
  }
}
