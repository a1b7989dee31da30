package com.my.peiyine.ui.ai;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

/**
 * ButterKnife view binding for AIWorksActivity. It finds the required views in the source view and
 * assigns them to the activity's fields. Clicks on the right title button and the back icon go to
 * onViewClicked, and list item clicks go to OnItemClick. The clickable views are kept so unbind
 * can detach their listeners after clearing the activity's fields.
 */
public class AIWorksActivity_ViewBinding implements Unbinder {
  private AIWorksActivity target;

  private View rightTvView;

  private View workListView;

  private View backView;

  public AIWorksActivity_ViewBinding(final AIWorksActivity target, View source) {
    this.target = target;

    View view;
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRootLl'", RelativeLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onViewClicked'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightTvView = view;
    // Rapid repeat taps are filtered by the debouncing listener before onViewClicked runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Only the tapped position is forwarded. The parent, item view and row id are dropped.
    view = Utils.findRequiredView(source, R.id.m_work_lv, "field 'mWorkLv' and method 'OnItemClick'");
    target.mWorkLv = Utils.castView(view, R.id.m_work_lv, "field 'mWorkLv'", ListView.class);
    workListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.OnItemClick(position);
      }
    });
    target.mEmptyIv = Utils.findRequiredViewAsType(source, R.id.m_empty_iv, "field 'mEmptyIv'", ImageView.class);
    // The back icon is kept only so unbind can detach its listener; the activity has no field for
    // it.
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
    AIWorksActivity target = this.target;
    // A second unbind throws, since target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mRightTv = null;
    target.mWorkLv = null;
    target.mEmptyIv = null;

    rightTvView.setOnClickListener(null);
    rightTvView = null;
    ((AdapterView<?>) workListView).setOnItemClickListener(null);
    // The item-click listener was removed first, so the list can no longer call into the activity.
    workListView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
