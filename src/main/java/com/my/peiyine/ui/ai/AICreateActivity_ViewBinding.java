package com.my.peiyine.ui.ai;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

/**
 * ButterKnife view binding for AICreateActivity. It looks up the required views in the source view
 * and assigns them to the activity's fields. It routes clicks on the create label, the original
 * label and the back icon to onViewClicked. It also keeps references to those clickable views so
 * unbind can detach their listeners and clear every field it set.
 */
public class AICreateActivity_ViewBinding implements Unbinder {
  private AICreateActivity target;

  private View createTvView;

  private View originalTvView;

  private View backView;

  public AICreateActivity_ViewBinding(final AICreateActivity target, View source) {
    this.target = target;

    // One local holds each clickable view while its field is set and its listener attached. That
    // view is then saved to a field for unbind.
    View view;
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.m_create_tv, "field 'mCreateTv' and method 'onViewClicked'");
    target.mCreateTv = Utils.castView(view, R.id.m_create_tv, "field 'mCreateTv'", TextView.class);
    createTvView = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_original_tv, "field 'mOriginalTv' and method 'onViewClicked'");
    target.mOriginalTv = Utils.castView(view, R.id.m_original_tv, "field 'mOriginalTv'", TextView.class);
    originalTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    // The back icon has no field on the activity. It is looked up only to attach the click handler
    // and is kept here solely so unbind can remove it.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    AICreateActivity target = this.target;
    // Calling unbind a second time throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mCreateTv = null;
    target.mOriginalTv = null;
    target.mViewPager = null;

    // Listeners are removed before the references are dropped, so a lingering view no longer calls
    // back into the activity.
    createTvView.setOnClickListener(null);
    createTvView = null;
    originalTvView.setOnClickListener(null);
    originalTvView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
