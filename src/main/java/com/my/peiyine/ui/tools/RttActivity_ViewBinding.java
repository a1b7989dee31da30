/*
 * Binds RttActivity's view fields and click handling for ButterKnife. The constructor finds each
 * view by id in source and assigns it to the activity's fields. Clicks on the record, back and
 * language views are routed into onViewClicked through DebouncingOnClickListener. unbind reverses
 * this once, setting the fields to null and detaching the listeners; it is reached through the
 * Unbinder that RttActivity keeps and releases in onDestroy.
 */
package com.my.peiyine.ui.tools;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;
import com.my.widget.GradientView;

public class RttActivity_ViewBinding implements Unbinder {
  private RttActivity target;

  /**
   * The clickable views are held so unbind can remove their listeners; the back view has no field
   * in the activity.
   */
  private View recordView;

  private View backView;

  private View languageView;

  public RttActivity_ViewBinding(final RttActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.m_tip_tv, "field 'mTipTv'", TextView.class);
    target.mSpeakTv = Utils.findRequiredViewAsType(source, R.id.m_speak_tv, "field 'mSpeakTv'", TextView.class);
    target.mNumTv = Utils.findRequiredViewAsType(source, R.id.m_num_tv, "field 'mNumTv'", GradientView.class);
    target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.m_time_tv, "field 'mTimeTv'", Chronometer.class);
    target.mLanguageTv = Utils.findRequiredViewAsType(source, R.id.m_language_tv, "field 'mLanguageTv'", TextView.class);
    // The message passed in names both the field and the method tied to this id, so a missing view
    // reports both.
    view = Utils.findRequiredView(source, R.id.m_record_iv, "field 'mRecordIv' and method 'onViewClicked'");
    target.mRecordIv = Utils.castView(view, R.id.m_record_iv, "field 'mRecordIv'", ImageView.class);
    recordView = view;
    // A debouncing listener ignores a click that comes right after another, until the main thread
    // re-enables clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_language_ll, "method 'onViewClicked'");
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    RttActivity target = this.target;
    // A second unbind throws, so the activity must call it only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTipTv = null;
    target.mSpeakTv = null;
    target.mNumTv = null;
    target.mTimeTv = null;
    target.mLanguageTv = null;
    target.mRecordIv = null;

    recordView.setOnClickListener(null);
    recordView = null;
    backView.setOnClickListener(null);
    backView = null;
    languageView.setOnClickListener(null);
    languageView = null;
  }
}
