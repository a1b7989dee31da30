/*
 * Connects the views under the source view to CreateFragment. The constructor looks up each view
 * by id, stores the input, counter and clear views in the fragment's fields, and routes clicks on
 * the four buttons to onViewClicked through debouncing listeners. The four clickable views are
 * also kept here so unbind can detach their listeners after clearing the fragment's fields.
 */
package com.my.peiyine.ui.ai;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class CreateFragment_ViewBinding implements Unbinder {
  private CreateFragment target;

  private View clearView;

  private View exampleView;

  private View createView;

  private View historyView;

  public CreateFragment_ViewBinding(final CreateFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing under source, so a layout without these views
    // fails at bind time rather than later.
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_clear_tv, "field 'mClearTv' and method 'onViewClicked'");
    target.mClearTv = Utils.castView(view, R.id.m_clear_tv, "field 'mClearTv'", TextView.class);
    clearView = view;
    // The debouncing listener ignores a click that follows another too quickly before passing the
    // view to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_example_tv, "method 'onViewClicked'");
    exampleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_create_tv, "method 'onViewClicked'");
    createView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_history_tv, "method 'onViewClicked'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CreateFragment target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputEt = null;
    target.mSizeTv = null;
    target.mClearTv = null;

    // Removing the listeners stops the views from holding the anonymous listeners that reference
    // the fragment.
    clearView.setOnClickListener(null);
    clearView = null;
    exampleView.setOnClickListener(null);
    exampleView = null;
    createView.setOnClickListener(null);
    createView = null;
    historyView.setOnClickListener(null);
    historyView = null;
  }
}
