/*
 * Connects LocalMusicActivity's title, input, list, empty and loading views to its fields, and
 * sends clicks on the back and search views to its onClick. The two clickable views are kept here
 * so unbind can remove their listeners. unbind clears all of these and throws if it is called a
 * second time.
 */
package com.my.peiyine.ui.bgmusic;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class LocalMusicActivity_ViewBinding implements Unbinder {
  private LocalMusicActivity target;

  private View backIvView;

  private View searchLlView;

  public LocalMusicActivity_ViewBinding(final LocalMusicActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    target.mLocalLv = Utils.findRequiredViewAsType(source, R.id.m_local_lv, "field 'mLocalLv'", ListView.class);
    target.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);
    target.mLoadingLl = Utils.findRequiredViewAsType(source, R.id.m_loading_ll, "field 'mLoadingLl'", LinearLayout.class);
    // Back and search have no field on the activity; the shared onClick must tell them apart by
    // view id.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_search_ll, "method 'onClick'");
    searchLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LocalMusicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before anything else makes a repeated unbind fail at the guard rather than on
    // the already cleared view fields.
    this.target = null;

    target.mTitleTv = null;
    target.mInputEt = null;
    target.mLocalLv = null;
    target.mEmptyLl = null;
    target.mLoadingLl = null;

    // Each listener captures target, so detaching it stops the views from keeping the activity
    // reachable.
    backIvView.setOnClickListener(null);
    backIvView = null;
    searchLlView.setOnClickListener(null);
    searchLlView = null;
  }
}
