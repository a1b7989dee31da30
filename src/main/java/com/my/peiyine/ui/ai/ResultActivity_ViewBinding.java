/*
 * Connects ResultActivity's views to its fields and sends clicks on five views to its
 * onViewClicked, then undoes both in unbind. The constructor looks up each view in the source
 * hierarchy by id and casts it to the widget type the field expects. It keeps the five clickable
 * views in its own fields so that unbind can detach their listeners. unbind works once after
 * construction; a second call throws because target has already been cleared.
 */
package com.my.peiyine.ui.ai;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class ResultActivity_ViewBinding implements Unbinder {
  private ResultActivity target;

  /**
   * Each of these View fields holds a clickable view only so that unbind can remove its listener
   * and drop the reference; the typed widget fields live on the target.
   */
  private View backIvView;

  private View copyTvView;

  private View rightTvView;

  private View createLlView;

  private View peiyinLlView;

  public ResultActivity_ViewBinding(final ResultActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception if the id is absent or the view has another
    // class; the quoted string names the field in that error.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRootLl'", RelativeLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    // mRightTv is both a field and a click target, so the view is fetched untyped, then cast, and
    // the same reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onViewClicked'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightTvView = view;
    // Every clickable view routes to the same onViewClicked, so that method must tell the views
    // apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mLevelLl = Utils.findRequiredViewAsType(source, R.id.m_level_ll, "field 'mLevelLl'", LinearLayout.class);
    target.mOriginalityTv = Utils.findRequiredViewAsType(source, R.id.m_originality_tv, "field 'mOriginalityTv'", TextView.class);
    target.mResultTv = Utils.findRequiredViewAsType(source, R.id.m_result_tv, "field 'mResultTv'", EditText.class);
    target.mCompareLl = Utils.findRequiredViewAsType(source, R.id.m_compare_ll, "field 'mCompareLl'", LinearLayout.class);
    target.mCompareTv = Utils.findRequiredViewAsType(source, R.id.m_compare_tv, "field 'mCompareTv'", TextView.class);
    // The back, copy, create and peiyin views are click targets only and have no activity field,
    // so only the local reference is kept.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_copy_tv, "method 'onViewClicked'");
    copyTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_create_ll, "method 'onViewClicked'");
    createLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_peiyin_ll, "method 'onViewClicked'");
    peiyinLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind hits the guard above instead of working on views
    // that were already released.
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mRightTv = null;
    target.mLevelLl = null;
    target.mOriginalityTv = null;
    target.mResultTv = null;
    target.mCompareLl = null;
    target.mCompareTv = null;

    // The anonymous listeners capture target, so removing them keeps the views from holding the
    // activity after unbind.
    rightTvView.setOnClickListener(null);
    rightTvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
    copyTvView.setOnClickListener(null);
    copyTvView = null;
    createLlView.setOnClickListener(null);
    createLlView = null;
    peiyinLlView.setOnClickListener(null);
    peiyinLlView = null;
  }
}
