/*
 * Connects TaskFragment's annotated view fields and its single click handler to views found under
 * a given root view, and takes those links apart again in unbind. The constructor looks up each
 * required view by id, casts it to the field's type, and keeps the five clickable views so their
 * listeners can be removed later. Every clickable view forwards to TaskFragment.onClick, which
 * tells the taps apart by view id. unbind may run only once; it clears the fragment's fields and
 * every listener this class set.
 */
package com.my.peiyine.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class TaskFragment_ViewBinding implements Unbinder {
  private TaskFragment target;

  /**
   * These references exist only so unbind can remove the listeners; apart from the VIP entry, the
   * clickable views have no field in the fragment.
   */
  private View vipLlView;
  private View shareLlView;
  private View videoLlView;
  private View earnLlView;
  private View followLlView;

  public TaskFragment_ViewBinding(final TaskFragment target, View source) {
    this.target = target;

    // If the id is missing or the view has another type, the lookup throws with the quoted text
    // naming the field, so a layout change shows up at bind time rather than as a later null.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRootLl'", RelativeLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mBackIv = Utils.findRequiredViewAsType(source, R.id.m_back_iv, "field 'mBackIv'", ImageView.class);
    target.mVideoTipTv = Utils.findRequiredViewAsType(source, R.id.m_video_tip_tv, "field 'mVideoTipTv'", TextView.class);
    View view;
    // The VIP entry is both a field and a click source, so it is looked up once, cast for the
    // field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.m_vip_ll, "field 'mVipLl' and method 'onClick'");
    target.mVipLl = Utils.castView(view, R.id.m_vip_ll, "field 'mVipLl'", LinearLayout.class);
    vipLlView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, then passes the view on so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_share_ll, "method 'onClick'");
    shareLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_video_ll, "method 'onClick'");
    videoLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_earn_ll, "method 'onClick'");
    earnLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_follow_ll, "method 'onClick'");
    followLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TaskFragment target = this.target;
    // Copying target to a local first lets the fragment's fields be cleared after this.target is
    // nulled; a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mBackIv = null;
    target.mVideoTipTv = null;
    target.mVipLl = null;

    // Removing each listener drops the anonymous listener's reference to the fragment, so the
    // views no longer keep it alive.
    vipLlView.setOnClickListener(null);
    vipLlView = null;
    shareLlView.setOnClickListener(null);
    shareLlView = null;
    videoLlView.setOnClickListener(null);
    videoLlView = null;
    earnLlView.setOnClickListener(null);
    earnLlView = null;
    followLlView.setOnClickListener(null);
    followLlView = null;
  }
}
