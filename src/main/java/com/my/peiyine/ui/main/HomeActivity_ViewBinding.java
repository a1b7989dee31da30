/*
 * Binds HomeActivity's layout views into the activity's fields and sends clicks on seven views to
 * its single onClick method, using ButterKnife's Utils lookups and DebouncingOnClickListener. The
 * constructor does every lookup against the given source view and must run before the activity
 * uses those fields. unbind undoes it once, nulling the activity fields and detaching the
 * listeners. Clickable views are also held in private fields so unbind can reach them after the
 * activity's references are cleared. The home, work, real and tool containers have no activity
 * field and are kept only here.
 */
package com.my.peiyine.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;
import com.my.widget.NoSlideViewPager;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null afterwards marks the binding as cleared.
   */
  private HomeActivity target;

  /**
   * Kept only so unbind can remove the click listener; the six view fields below follow the same
   * pattern.
   */
  private View mineLlView;

  private View noThresholdCouponView;

  private View noThresholdCouponCloseView;

  private View homeLlView;

  private View workLlView;

  private View realLlView;

  private View toolLlView;

  /**
   * Each required lookup throws if the id is missing from source, so a layout lacking any of these
   * ids cannot be bound. The quoted descriptions only feed those error messages.
   */
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", NoSlideViewPager.class);
    target.mHomeIv = Utils.findRequiredViewAsType(source, R.id.m_home_iv, "field 'mHomeIv'", ImageView.class);
    target.mHomeTv = Utils.findRequiredViewAsType(source, R.id.m_home_tv, "field 'mHomeTv'", TextView.class);
    target.mWorkIv = Utils.findRequiredViewAsType(source, R.id.m_work_iv, "field 'mWorkIv'", ImageView.class);
    target.mWorkTv = Utils.findRequiredViewAsType(source, R.id.m_work_tv, "field 'mWorkTv'", TextView.class);
    target.mRealIv = Utils.findRequiredViewAsType(source, R.id.m_real_iv, "field 'mRealIv'", ImageView.class);
    target.mRealTv = Utils.findRequiredViewAsType(source, R.id.m_real_tv, "field 'mRealTv'", TextView.class);
    target.mToolIv = Utils.findRequiredViewAsType(source, R.id.m_tool_iv, "field 'mToolIv'", ImageView.class);
    target.mToolTv = Utils.findRequiredViewAsType(source, R.id.m_tool_tv, "field 'mToolTv'", TextView.class);
    target.mMineIv = Utils.findRequiredViewAsType(source, R.id.m_mine_iv, "field 'mMineIv'", ImageView.class);
    target.mMineTv = Utils.findRequiredViewAsType(source, R.id.m_mine_tv, "field 'mMineTv'", TextView.class);
    // A view that needs both a typed field and a click handler is looked up once as a plain View.
    // It is then cast to LinearLayout for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.m_mine_ll, "field 'mMineLl' and method 'onClick'");
    target.mMineLl = Utils.castView(view, R.id.m_mine_ll, "field 'mMineLl'", LinearLayout.class);
    mineLlView = view;
    // The debouncing listener ignores clicks that arrive right after an accepted one, so rapid
    // taps reach target.onClick only once. Each listener passes the clicked view, so one handler
    // receives clicks from all seven views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    target.mBottomLl = Utils.findRequiredViewAsType(source, R.id.m_bottom_ll, "field 'mBottomLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.no_threshold_coupon_iv, "field 'mNoThresholdCouponIv' and method 'onClick'");
    target.mNoThresholdCouponIv = Utils.castView(view, R.id.no_threshold_coupon_iv, "field 'mNoThresholdCouponIv'", ImageView.class);
    noThresholdCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    view = Utils.findRequiredView(source, R.id.no_threshold_coupon_close_iv, "field 'mNoThresholdCouponCloseIv' and method 'onClick'");
    target.mNoThresholdCouponCloseIv = Utils.castView(view, R.id.no_threshold_coupon_close_iv, "field 'mNoThresholdCouponCloseIv'", ImageView.class);
    noThresholdCouponCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    // Bound for clicks only: this container has no matching activity field, so only the private
    // reference is set.
    view = Utils.findRequiredView(source, R.id.m_home_ll, "method 'onClick'");
    homeLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_work_ll, "method 'onClick'");
    workLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_real_ll, "method 'onClick'");
    realLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_tool_ll, "method 'onClick'");
    toolLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onClick(source);
      }
    });
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // target is read and cleared before anything else, so a second unbind call throws instead of
    // touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to every looked-up view, including the clickable ones cast
    // above.
    target.mViewPager = null;
    target.mHomeIv = null;
    target.mHomeTv = null;
    target.mWorkIv = null;
    target.mWorkTv = null;
    target.mRealIv = null;
    target.mRealTv = null;
    target.mToolIv = null;
    target.mToolTv = null;
    target.mMineIv = null;
    target.mMineTv = null;
    target.mMineLl = null;
    target.mBottomLl = null;
    target.mNoThresholdCouponIv = null;
    target.mNoThresholdCouponCloseIv = null;

    // Removing each listener releases the anonymous listener objects, which capture target. After
    // this the views no longer point back at the activity.
    mineLlView.setOnClickListener(null);
    mineLlView = null;
    noThresholdCouponView.setOnClickListener(null);
    noThresholdCouponView = null;
    noThresholdCouponCloseView.setOnClickListener(null);
    noThresholdCouponCloseView = null;
    homeLlView.setOnClickListener(null);
    homeLlView = null;
    workLlView.setOnClickListener(null);
    workLlView = null;
    realLlView.setOnClickListener(null);
    realLlView = null;
    toolLlView.setOnClickListener(null);
    toolLlView = null;
  }
}
