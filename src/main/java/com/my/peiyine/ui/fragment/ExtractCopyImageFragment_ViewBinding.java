/*
 * Connects an ExtractCopyImageFragment to its inflated layout. The constructor finds views by id,
 * stores four of them in the fragment's fields, and sends clicks on four views to the fragment's
 * single onClick. unbind undoes both steps. The binding keeps its own references to the clicked
 * views so it can detach their listeners, and it may be unbound only once.
 */
package com.my.peiyine.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class ExtractCopyImageFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses it as the flag that the bindings are already cleared.
   */
  private ExtractCopyImageFragment target;

  private View viewAddLl;

  private View viewChoiceLl;

  /**
   * Clear-text and sure have no field in the fragment, so these references are the only way unbind
   * can reach them.
   */
  private View viewClearTxtLl;

  private View viewSureTv;

  public ExtractCopyImageFragment_ViewBinding(final ExtractCopyImageFragment target,
      View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is not in source, and the quoted description names the
    // field or method in the error message.
    target.mResultEt = Utils.findRequiredViewAsType(source, R.id.m_result_et,
        "field 'mResultEt'", EditText.class);
    // One lookup serves both the field and the click listener, and castView then checks that the
    // view is a LinearLayout.
    view = Utils.findRequiredView(source, R.id.m_add_ll, "field 'mAddLl' and method 'onClick'");
    target.mAddLl = Utils.castView(view, R.id.m_add_ll, "field 'mAddLl'", LinearLayout.class);
    viewAddLl = view;
    // DebouncingOnClickListener filters rapid repeated clicks before doClick runs; every listener
    // calls the same onClick, which must tell the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_choice_ll, "field 'mChoiceLl' and method 'onClick'");
    target.mChoiceLl = Utils.castView(view, R.id.m_choice_ll, "field 'mChoiceLl'", LinearLayout.class);
    viewChoiceLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mChoiceIv = Utils.findRequiredViewAsType(source, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
    // Only a listener is bound here, because the fragment keeps no field for this view.
    view = Utils.findRequiredView(source, R.id.m_clear_txt_ll, "method 'onClick'");
    viewClearTxtLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_sure_tv, "method 'onClick'");
    viewSureTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ExtractCopyImageFragment target = this.target;
    // A second call fails here with a clear message instead of on the view fields that were
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mResultEt = null;
    target.mAddLl = null;
    target.mChoiceLl = null;
    target.mChoiceIv = null;

    // Listeners are removed so the views stop holding the anonymous listeners, which capture the
    // fragment.
    viewAddLl.setOnClickListener(null);
    viewAddLl = null;
    viewChoiceLl.setOnClickListener(null);
    viewChoiceLl = null;
    viewClearTxtLl.setOnClickListener(null);
    viewClearTxtLl = null;
    viewSureTv.setOnClickListener(null);
    viewSureTv = null;
  }
}
