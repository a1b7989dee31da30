/*
 * Looks up the activity's views inside a given root view, stores them in the activity's fields and
 * routes click and item-click events back to it, following ButterKnife's Unbinder contract. The
 * constructor does all the binding at once, and unbind reverses it exactly once. Views that carry
 * listeners are also kept in private fields here, because unbind clears the target's fields before
 * it detaches the listeners. Clicks on the right text, record, delete, copy and back views all
 * reach the single OnClick(View), which must tell them apart by the view it receives.
 */
package com.my.peiyine.ui.tools;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;
import com.my.widget.circleprogress.CircleProgress;

public class TranslateActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: unbind sets it to null, and finding null here makes a second unbind
   * throw.
   */
  private TranslateActivity target;

  /**
   * These view fields exist only so unbind can remove the listeners attached in the constructor;
   * the back view has no field on the activity at all.
   */
  private View rightTvView;

  private View translateLvView;

  private View recordIvView;

  private View delTvView;

  private View copyTvView;

  private View backIvView;

  public TranslateActivity_ViewBinding(TranslateActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent from source or the view has the wrong type,
    // and the quoted text names the field in that error message.
    target.mTitleTv = Utils.findRequiredViewAsType(source,R.id.m_title_tv, "field 'mTitleTv'", TextView.class);

    View view;
    // Where a view gets both a field and a listener, the lookup and the cast are split so the same
    // untyped view can be kept below and given the listener.
    view=Utils.findRequiredView(source,R.id.m_right_tv, "field 'mRightTv' and method 'OnClick'");
    target.mRightTv = Utils.castView(view,R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightTvView=view;
    // Every listener captures target, so the views keep the activity reachable until unbind
    // detaches them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });

    target.mRootRl = Utils.findRequiredViewAsType(source,R.id.title_layout, "field 'mRootRl'", RelativeLayout.class);
    target.fromSpinner = Utils.findRequiredViewAsType(source,R.id.m_from_spinner, "field 'fromSpinner'", Spinner.class);
    target.toSpinner = Utils.findRequiredViewAsType(source,R.id.m_to_spinner, "field 'toSpinner'", Spinner.class);

    view=Utils.findRequiredView(source,R.id.m_translate_lv, "field 'mTranslateLv' and method 'OnItemClick'");
    target.mTranslateLv = Utils.castView(view,R.id.m_translate_lv, "field 'mTranslateLv'", ListView.class);
    translateLvView=view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is passed on and the row view and row id are dropped, so OnItemClick
        // has to find the item by its index.
        target.OnItemClick(p2);
      }
    });

    target.mEmptyLl = Utils.findRequiredViewAsType(source,R.id.empty_layout, "field 'mEmptyLl'", LinearLayout.class);
    target.circleProgress = Utils.findRequiredViewAsType(source,R.id.progress, "field 'circleProgress'", CircleProgress.class);

    view=Utils.findRequiredView(source,R.id.m_record_iv, "field 'mRecordIv' and method 'OnClick'");
    target.mRecordIv = Utils.castView(view,R.id.m_record_iv, "field 'mRecordIv'", ImageView.class);
    recordIvView=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });

    target.mRecordLl = Utils.findRequiredViewAsType(source,R.id.m_record_ll, "field 'mRecordLl'", RelativeLayout.class);
    target.mEditLl = Utils.findRequiredViewAsType(source,R.id.m_edit_ll, "field 'mEditLl'", LinearLayout.class);

    view=Utils.findRequiredView(source,R.id.m_del_tv, "field 'mDelTv' and method 'OnClick'");
    target.mDelTv = Utils.castView(view,R.id.m_del_tv, "field 'mDelTv'", TextView.class);
    delTvView=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });

    view=Utils.findRequiredView(source,R.id.m_copy_tv, "field 'mCopyTv' and method 'OnClick'");
    target.mCopyTv = Utils.castView(view,R.id.m_copy_tv, "field 'mCopyTv'", TextView.class);
    copyTvView=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });

    target.mRecognitionLl = Utils.findRequiredViewAsType(source,R.id.m_recognition_ll, "field 'mRecognitionLl'", LinearLayout.class);
    target.mRecognitionTv = Utils.findRequiredViewAsType(source,R.id.m_recognition_tv, "field 'mRecognitionTv'", TextView.class);

    // The back button is never stored on the activity; it is looked up only to receive the shared
    // OnClick handler.
    view=Utils.findRequiredView(source,R.id.m_back_iv, "method 'OnClick'");
    backIvView=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });

  }

  @Override
  public void unbind() {
    TranslateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other steps, so the binding counts as released even if a later step
    // throws.
    this.target = null;

    target.mTitleTv = null;
    target.mRightTv = null;
    target.mRootRl = null;
    target.fromSpinner = null;
    target.toSpinner = null;
    target.mTranslateLv = null;
    target.mEmptyLl = null;
    target.circleProgress = null;
    target.mRecordIv = null;
    target.mRecordLl = null;
    target.mEditLl = null;
    target.mDelTv = null;
    target.mCopyTv = null;
    target.mRecognitionLl = null;
    target.mRecognitionTv = null;

    // Removing each listener drops the view's reference to the captured activity, and nulling the
    // field means this binding no longer holds the view either.
    rightTvView.setOnClickListener(null);
    rightTvView = null;
    ((AdapterView<?>) translateLvView).setOnItemClickListener(null);
    translateLvView = null;
    recordIvView.setOnClickListener(null);
    recordIvView = null;
    delTvView.setOnClickListener(null);
    delTvView = null;
    copyTvView.setOnClickListener(null);
    copyTvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
  }
}
