/*
 * Binds views from a fragment's layout into that fragment's fields and sends clicks from five of
 * them to the fragment's single onClick method. The constructor looks up each view by resource id
 * under the source view and assigns it to the target. For each clickable view it also keeps a
 * private reference, so that unbind can later detach that view's listener. unbind may run only
 * once: it clears the target's fields and the listeners, so neither side still points at the
 * other.
 */
package com.my.peiyine.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

public class AnchorIdentifyVideoFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, where setting it to null marks the bindings as cleared.
   */
  private AnchorIdentifyVideoFragment target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View viewVideoTipLl;

  private View viewVideoNameLl;

  private View viewSureTv;

  private View viewStartTv;

  private View viewAgainTv;

  public AnchorIdentifyVideoFragment_ViewBinding(final AnchorIdentifyVideoFragment target,
      View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the quoted field if the id is missing from the layout or the
    // view is not a LinearLayout.
    target.mVideoLl = Utils.findRequiredViewAsType(source, R.id.m_video_ll, "field 'mVideoLl'", LinearLayout.class);
    // Looked up once as a plain View and then cast, so the field and the listener use the same
    // instance.
    view = Utils.findRequiredView(source, R.id.video_tip_ll, "field 'videoTipLl' and method 'onClick'");
    target.videoTipLl = Utils.castView(view, R.id.video_tip_ll, "field 'videoTipLl'", LinearLayout.class);
    viewVideoTipLl = view;
    // The debouncing listener ignores a click that follows another too quickly, so a double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All five clickable views share this handler, which has to tell them apart by the id of
        // v.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_name_ll, "field 'videoNameLl' and method 'onClick'");
    target.videoNameLl = Utils.castView(view, R.id.video_name_ll, "field 'videoNameLl'", LinearLayout.class);
    viewVideoNameLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_sure_tv, "field 'mSureTv' and method 'onClick'");
    target.mSureTv = Utils.castView(view, R.id.m_sure_tv, "field 'mSureTv'", TextView.class);
    viewSureTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mSureSecondLl = Utils.findRequiredViewAsType(source, R.id.m_sure_second_ll, "field 'mSureSecondLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.m_start_tv, "field 'mStartTv' and method 'onClick'");
    target.mStartTv = Utils.castView(view, R.id.m_start_tv, "field 'mStartTv'", TextView.class);
    viewStartTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_again_tv, "field 'mAgainTv' and method 'onClick'");
    target.mAgainTv = Utils.castView(view, R.id.m_again_tv, "field 'mAgainTv'", TextView.class);
    viewAgainTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AnchorIdentifyVideoFragment target = this.target;
    // A second call fails here instead of failing later on the listener references that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoLl = null;
    target.videoTipLl = null;
    target.videoNameLl = null;
    target.mNameTv = null;
    target.mSureTv = null;
    target.mSureSecondLl = null;
    target.mStartTv = null;
    target.mAgainTv = null;

    // Each listener captures target, so removing it stops the views from keeping the fragment
    // reachable.
    viewVideoTipLl.setOnClickListener(null);
    viewVideoTipLl = null;
    viewVideoNameLl.setOnClickListener(null);
    viewVideoNameLl = null;
    viewSureTv.setOnClickListener(null);
    viewSureTv = null;
    viewStartTv.setOnClickListener(null);
    viewStartTv = null;
    viewAgainTv.setOnClickListener(null);
    viewAgainTv = null;
  }
}
