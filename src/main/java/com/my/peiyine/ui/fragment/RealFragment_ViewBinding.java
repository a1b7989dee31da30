/*
 * Wires RealFragment's annotated fields and click handler to views found in the inflated layout,
 * and undoes that wiring in unbind. The constructor resolves each id through Utils, which throws
 * when a required view is missing or has the wrong type, so the layout must contain every listed
 * id. Three views route clicks to target.onClick, and of these only m_back_iv is also stored in a
 * field.
 */
package com.my.peiyine.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.my.peiyine.R;
import com.my.widget.NavigationTabStrip;

public class RealFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private RealFragment target;

  /**
   * Click views are kept so unbind can detach their listeners.
   */
  private View backIvView;

  private View closeIvView;

  private View orderIvView;

  public RealFragment_ViewBinding(final RealFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.m_back_iv, "field 'mBackIv' and method 'onClick'");
    target.mBackIv = Utils.castView(view, R.id.m_back_iv, "field 'mBackIv'", ImageView.class);
    backIvView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a fast double tap reaches
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mRoolLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRoolLl'", RelativeLayout.class);
    target.mMarqueeTv = Utils.findRequiredViewAsType(source, R.id.m_marquee_tv, "field 'mMarqueeTv'", TextView.class);
    target.mMarqueeLl = Utils.findRequiredViewAsType(source, R.id.m_marquee_ll, "field 'mMarqueeLl'", LinearLayout.class);
    target.tab = Utils.findRequiredViewAsType(source, R.id.nts_top, "field 'tab'", NavigationTabStrip.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", BGABanner.class);
    // The close and order icons have no field; only their listener is bound.
    view = Utils.findRequiredView(source, R.id.m_close_iv, "method 'onClick'");
    closeIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_order_iv, "method 'onClick'");
    orderIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RealFragment target = this.target;
    // Calling unbind twice throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackIv = null;
    target.mTitleTv = null;
    target.mRoolLl = null;
    target.mMarqueeTv = null;
    target.mMarqueeLl = null;
    target.tab = null;
    target.mViewPager = null;
    target.mBanner = null;

    // Clearing the listeners releases the anonymous listeners' hold on the fragment.
    backIvView.setOnClickListener(null);
    backIvView = null;
    closeIvView.setOnClickListener(null);
    closeIvView = null;
    orderIvView.setOnClickListener(null);
    orderIvView = null;
  }
}
