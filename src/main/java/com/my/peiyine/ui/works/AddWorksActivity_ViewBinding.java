/*
 * Connects AddWorksActivity's view fields and click handler to its layout. The constructor looks
 * up each view in the given source and sends clicks on five views to target.onClick through
 * debouncing listeners. The private View fields keep those five views so unbind() can remove their
 * listeners. unbind() also nulls the target's fields, and it may be called only once.
 */
package com.my.peiyine.ui.works;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;
import com.my.widget.GradientView;
import com.my.widget.RoundImageView;

/**
 * ButterKnife binding for AddWorksActivity: its @BindView fields and the views of its @OnClick
 * method, which all go to AddWorksActivity.onClick.
 */
public class AddWorksActivity_ViewBinding implements Unbinder {
  /**
   * unbind() sets this to null; a null here means unbinding has already happened.
   */
  private AddWorksActivity target;

  /**
   * Kept only so unbind() can detach this view's listener.
   */
  private View backIvView;

  private View changeTvView;

  private View addTvView;

  private View cateLlView;

  private View picIvView;

  public AddWorksActivity_ViewBinding(AddWorksActivity target) {
    // Without an explicit source, views are searched in the whole decor view of the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public AddWorksActivity_ViewBinding(final AddWorksActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds the id and casts the view. It fails with the quoted description
    // if the view is missing or is of another type.
    target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
    target.mNameEt = Utils.findRequiredViewAsType(source, R.id.m_name_et, "field 'mNameEt'", EditText.class);
    target.mIntroEt = Utils.findRequiredViewAsType(source, R.id.m_intro_et, "field 'mIntroEt'", EditText.class);
    target.mCateTv = Utils.findRequiredViewAsType(source, R.id.m_cate_tv, "field 'mCateTv'", TextView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    // A view that is both a field and a click target is found once, then cast into the field and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.m_add_tv, "field 'mAddTv' and method 'onClick'");
    target.mAddTv = Utils.castView(view, R.id.m_add_tv, "field 'mAddTv'", GradientView.class);
    addTvView = view;
    // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a fast double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.m_tip_tv, "field 'mTipTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_pic_iv, "field 'mPicIv' and method 'onClick'");
    target.mPicIv = Utils.castView(view, R.id.m_pic_iv, "field 'mPicIv'", RoundImageView.class);
    picIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back, change and category views get only a click listener and have no target field.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_change_tv, "method 'onClick'");
    changeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_cate_ll, "method 'onClick'");
    cateLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddWorksActivity target = this.target;
    // A second unbind() throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSizeTv = null;
    target.mNameEt = null;
    target.mIntroEt = null;
    target.mCateTv = null;
    target.mTitleTv = null;
    target.mAddTv = null;
    target.mTipTv = null;
    target.mPicIv = null;

    // Removing the listeners releases their hold on the target before the references are dropped.
    backIvView.setOnClickListener(null);
    backIvView = null;
    changeTvView.setOnClickListener(null);
    changeTvView = null;
    addTvView.setOnClickListener(null);
    addTvView = null;
    cateLlView.setOnClickListener(null);
    cateLlView = null;
    picIvView.setOnClickListener(null);
    picIvView = null;
  }
}
