/*
 * Connects AboutActivity's annotated fields and click handler to the inflated layout. The
 * constructor looks up each required view by id and assigns the five annotated fields with a type
 * check. It attaches a debouncing listener to each clickable view that forwards to the activity's
 * onClick, and keeps those views in fields so unbind can detach them. unbind may run only once
 * after construction: it clears the activity's view fields, removes every listener and drops the
 * held views.
 */
package com.my.peiyine.ui.usercenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind sets it to null; a null target is how a second unbind is detected.
   */
  private AboutActivity target;

  /**
   * Each of these twelve fields keeps a clicked view only so that unbind can remove its listener.
   */
  private View logLlView;

  private View publicityLlView;

  private View backView;

  private View logoView;

  private View versionLlView;

  private View contactLlView;

  private View feedbackLlView;

  private View privacyLlView;

  private View userStatementLlView;

  private View icpTvView;

  private View evaLlView;

  private View personalLlView;

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // If the id is missing or the view has another type, the lookup throws an exception that
    // carries the quoted description.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTv'", TextView.class);
    target.mNextTv = Utils.findRequiredViewAsType(source, R.id.next, "field 'mNextTv'", TextView.class);
    target.mVersionNumTv = Utils.findRequiredViewAsType(source, R.id.m_version_num_tv, "field 'mVersionNumTv'", TextView.class);
    // m_log_ll is both a field and a click target, so it is found once, cast for the field and
    // also kept for unbinding.
    view = Utils.findRequiredView(source, R.id.m_log_ll, "field 'mLogLl' and method 'onClick'");
    target.mLogLl = Utils.castView(view, R.id.m_log_ll, "field 'mLogLl'", LinearLayout.class);
    logLlView = view;
    // The debouncing listener drops a click that comes before a re-enable, posted after the
    // previous click, has run. Clicks that pass reach the activity's single onClick, which
    // branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_publicity_ll, "field 'mPublicityLl' and method 'onClick'");
    target.mPublicityLl = Utils.castView(view, R.id.m_publicity_ll, "field 'mPublicityLl'", LinearLayout.class);
    publicityLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views bound only for clicks get no activity field; the holder field here is their only
    // reference.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Logo taps pass through the debouncing listener first, so a tap it drops is never counted by
    // the activity's rapid-click check.
    view = Utils.findRequiredView(source, R.id.logo, "method 'onClick'");
    logoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_version_ll, "method 'onClick'");
    versionLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_contact_ll, "method 'onClick'");
    contactLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_feedback_ll, "method 'onClick'");
    feedbackLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_privacy_ll, "method 'onClick'");
    privacyLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_user_statement_ll, "method 'onClick'");
    userStatementLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.icp_tv, "method 'onClick'");
    icpTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_eva_ll, "method 'onClick'");
    evaLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_personal_ll, "method 'onClick'");
    personalLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Reads the target into a local before clearing the field, so the nulling below can still
    // reach the activity.
    AboutActivity target = this.target;
    if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before anything else, so any later unbind call hits the exception above.
    this.target = null;

    // After this the activity's view fields are null, so activity code must not use them once
    // bindings are cleared.
    target.mTitleTv = null;
    target.mNextTv = null;
    target.mVersionNumTv = null;
    target.mLogLl = null;
    target.mPublicityLl = null;

    // Removing each listener breaks the link from the view to the anonymous listener, which holds
    // the activity.
    logLlView.setOnClickListener(null);
    logLlView = null;
    publicityLlView.setOnClickListener(null);
    publicityLlView = null;
    backView.setOnClickListener(null);
    backView = null;
    logoView.setOnClickListener(null);
    logoView = null;
    versionLlView.setOnClickListener(null);
    versionLlView = null;
    contactLlView.setOnClickListener(null);
    contactLlView = null;
    feedbackLlView.setOnClickListener(null);
    feedbackLlView = null;
    privacyLlView.setOnClickListener(null);
    privacyLlView = null;
    userStatementLlView.setOnClickListener(null);
    userStatementLlView = null;
    icpTvView.setOnClickListener(null);
    icpTvView = null;
    evaLlView.setOnClickListener(null);
    evaLlView = null;
    personalLlView.setOnClickListener(null);
    personalLlView = null;
  }
}
