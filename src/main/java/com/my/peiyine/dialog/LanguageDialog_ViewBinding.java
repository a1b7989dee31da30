/*
 * Binds the language dialog's list field from a source view and sends close-icon clicks to
 * onViewClicked; unbind clears both and may run only once.
 */
package com.my.peiyine.dialog;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class LanguageDialog_ViewBinding implements Unbinder {
  private LanguageDialog target;

  private View closeView;

  public LanguageDialog_ViewBinding(final LanguageDialog dialog, View source) {
    target = dialog;

    // The lookup throws when the list id is missing or when the view is not a ListView.
    target.mLanguageLv = Utils.findRequiredViewAsType(source, R.id.m_language_lv, "field 'mLanguageLv'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.m_close_iv, "method 'onViewClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        dialog.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LanguageDialog dialog = target;
    if (dialog == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing target first turns a second unbind into an exception.
    target = null;
    dialog.mLanguageLv = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
