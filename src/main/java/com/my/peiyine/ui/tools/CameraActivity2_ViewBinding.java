/*
 * Connects CameraActivity2's views to its fields. The constructor looks up each view in source,
 * fails when one is missing, and routes the five buttons' clicks to onViewClicked; unbind undoes
 * both steps.
 */
package com.my.peiyine.ui.tools;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.peiyine.R;

/**
 * Binds the preview container and the five camera buttons of activity_camera into the activity's
 * fields and sends the button clicks to its onViewClicked.
 */
public class CameraActivity2_ViewBinding implements Unbinder {
  private CameraActivity2 target;

  /**
   * Kept so unbind can remove the listeners from exactly the views it set them on.
   */
  private View[] clickViews;

  public CameraActivity2_ViewBinding(final CameraActivity2 target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or has another type; the string only
    // names the field in that error.
    target.mPreviewLayout = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mPreviewLayout'", FrameLayout.class);
    target.mCancleIv = Utils.findRequiredViewAsType(source, R.id.m_cancle_iv, "field 'mCancleIv' and method 'onViewClicked'", ImageView.class);
    target.mSureIv = Utils.findRequiredViewAsType(source, R.id.m_sure_iv, "field 'mSureIv' and method 'onViewClicked'", ImageView.class);
    target.mLightIv = Utils.findRequiredViewAsType(source, R.id.light_button, "field 'mLightIv' and method 'onViewClicked'", ImageView.class);
    target.mAlbumIv = Utils.findRequiredViewAsType(source, R.id.album_button, "field 'mAlbumIv' and method 'onViewClicked'", ImageView.class);
    target.mTakePhotoIv = Utils.findRequiredViewAsType(source, R.id.take_photo_button, "field 'mTakePhotoIv' and method 'onViewClicked'", ImageView.class);
    clickViews = new View[] {target.mCancleIv, target.mSureIv, target.mLightIv, target.mAlbumIv, target.mTakePhotoIv};
    for (View view : clickViews) {
      // DebouncingOnClickListener drops a click that follows the previous one too closely, so a
      // single tap cannot trigger onViewClicked twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onViewClicked(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    CameraActivity2 target = this.target;
    // A second unbind throws, because target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding on to its views after unbinding.
    target.mPreviewLayout = null;
    target.mCancleIv = null;
    target.mSureIv = null;
    target.mLightIv = null;
    target.mAlbumIv = null;
    target.mTakePhotoIv = null;

    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
    clickViews = null;
  }
}
