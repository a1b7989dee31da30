/*
 * Binds SingleSyncActivity's views and clicks. The constructor looks up views into the activity's
 * fields and sends clicks on five views to the activity's single onClick(View), which must tell
 * them apart by view id. Each clickable view is also kept in a private field so that unbind can
 * detach its listener. unbind undoes the constructor's work and may run only once.
 */
package com.my.peiyine.ui.tts;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class SingleSyncActivity_ViewBinding implements Unbinder {
  private SingleSyncActivity target;

  private View viewStart;

  private View viewEnd;

  private View viewPlay;

  private View viewBack;

  private View viewSure;

  /**
   * The source view must already contain every id below, because each lookup is a required one and
   * fails with a message naming the field or method.
   */
  public SingleSyncActivity_ViewBinding(final SingleSyncActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_start_tv, "field 'mStartTv' and method 'onClick'");
    target.mStartTv = Utils.castView(view, R.id.m_start_tv, "field 'mStartTv'", TextView.class);
    viewStart = view;
    // ButterKnife's debouncing listener drops extra clicks that arrive before the first one has
    // been handled, so a double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_end_tv, "field 'mEndTv' and method 'onClick'");
    target.mEndTv = Utils.castView(view, R.id.m_end_tv, "field 'mEndTv'", TextView.class);
    viewEnd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.m_play_tv, "field 'mPlayTv' and method 'onClick'");
    target.mPlayTv = Utils.castView(view, R.id.m_play_tv, "field 'mPlayTv'", TextView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The back and confirm views are bound only for their clicks, so no activity field receives
    // them and unbind has no field to clear for them.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_sure_tv, "method 'onClick'");
    viewSure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied first and then nulled, so a second unbind call hits the guard and
    // throws instead of clearing the fields again.
    SingleSyncActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mStartTv = null;
    target.mEndTv = null;
    target.mSizeTv = null;
    target.mInputEt = null;
    target.mPlayTv = null;

    // Removing each listener drops the anonymous listener's reference to the activity, so the
    // views no longer keep the activity reachable.
    viewStart.setOnClickListener(null);
    viewStart = null;
    viewEnd.setOnClickListener(null);
    viewEnd = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSure.setOnClickListener(null);
    viewSure = null;
  }
}
