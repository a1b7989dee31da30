/*
 * Binds RemarkActivity's views. The head image, title field, head row, face row, confirm view and
 * close view become fields. Clicks on the head row, confirm, close and change views go to
 * target.onClick. unbind() clears those fields and listeners; it works once and throws on the next
 * call.
 */
package com.my.peiyine.ui.works;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;
import com.my.widget.GradientView;
import com.my.widget.RoundImageView;

/**
 * ButterKnife binding for RemarkActivity: its @BindView fields and the views of its @OnClick
 * method, which all go to RemarkActivity.onClick.
 */
public class RemarkActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind(), which is how a repeated unbind is detected.
   */
  private RemarkActivity target;

  /**
   * The change view has no target field; this reference exists only so unbind() can clear its
   * listener.
   */
  private View changeTvView;

  private View sureTvView;

  private View closeIvView;

  private View headLlView;

  public RemarkActivity_ViewBinding(RemarkActivity target) {
    // The one-argument form searches the activity's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public RemarkActivity_ViewBinding(final RemarkActivity target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted description when the id is absent from the layout or the view has
    // another type.
    target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.m_head_iv, "field 'mHeadIv'", RoundImageView.class);
    target.mTitleEt = Utils.findRequiredViewAsType(source, R.id.m_title_et, "field 'mTitleEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.m_head_ll, "field 'mHeadLl' and method 'onClick'");
    target.mHeadLl = Utils.castView(view, R.id.m_head_ll, "field 'mHeadLl'", LinearLayout.class);
    headLlView = view;
    // Debounced, so a quick double tap on the head row reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The face row is only a field and gets no listener.
    target.mFaceLl = Utils.findRequiredViewAsType(source, R.id.m_face_ll, "field 'mFaceLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.m_sure_tv, "field 'mSureTv' and method 'onClick'");
    target.mSureTv = Utils.castView(view, R.id.m_sure_tv, "field 'mSureTv'", GradientView.class);
    sureTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_close_iv, "field 'mCloseIv' and method 'onClick'");
    target.mCloseIv = Utils.castView(view, R.id.m_close_iv, "field 'mCloseIv'", ImageView.class);
    closeIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Looked up only for its click.
    view = Utils.findRequiredView(source, R.id.m_change_tv, "method 'onClick'");
    changeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RemarkActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeadIv = null;
    target.mTitleEt = null;
    target.mHeadLl = null;
    target.mFaceLl = null;
    target.mSureTv = null;
    target.mCloseIv = null;

    // Each listener is removed and then the reference is dropped, so the views no longer lead back
    // to the activity.
    changeTvView.setOnClickListener(null);
    changeTvView = null;
    sureTvView.setOnClickListener(null);
    sureTvView = null;
    closeIvView.setOnClickListener(null);
    closeIvView = null;
    headLlView.setOnClickListener(null);
    headLlView = null;
  }
}
