/*
 * Connects PicToTxtActivity's annotated view fields and click handler to the views of its layout,
 * and undoes that connection on unbind. The constructor looks up each required view by id, casts
 * it to the field's type and stores it on the target activity. Five clickable views that have
 * fields, plus the back button, each get a DebouncingOnClickListener that forwards to the
 * activity's onClick. The clickable views are also kept in private fields so that unbind can
 * detach their listeners.
 */
package com.my.peiyine.ui.tools;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ocr.ui.camera.MaskView;
import com.my.ocr.ui.camera.OCRCameraLayout;
import com.my.ocr.ui.crop.CropView;
import com.my.ocr.ui.crop.FrameOverlayView;
import com.my.peiyine.R;

public class PicToTxtActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as a sign of a second call.
   */
  private PicToTxtActivity target;

  private View rightTvView;
  private View copyTvView;
  private View confirmButtonView;
  private View cancelButtonView;
  private View rotateButtonView;
  private View backView;

  /**
   * Each required lookup uses the quoted text to name the field or method in its failure, so a
   * missing or mistyped layout view is reported when binding runs.
   */
  public PicToTxtActivity_ViewBinding(PicToTxtActivity target, View source) {
    this.target = target;

    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    // Reused for every clickable view and copied into its own field before the next lookup.
    View view;
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onClick'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.m_copy_tv, "field 'mCopyTv' and method 'onClick'");
    target.mCopyTv = Utils.castView(view, R.id.m_copy_tv, "field 'mCopyTv'", TextView.class);
    copyTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.cropContainer = Utils.findRequiredViewAsType(source, R.id.crop_container, "field 'cropContainer'", OCRCameraLayout.class);
    target.overlayView = Utils.findRequiredViewAsType(source, R.id.overlay_view, "field 'overlayView'", FrameOverlayView.class);
    target.cropMaskView = Utils.findRequiredViewAsType(source, R.id.crop_mask_view, "field 'cropMaskView'", MaskView.class);
    target.cropView = Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'cropView'", CropView.class);
    view = Utils.findRequiredView(source, R.id.confirm_button, "field 'mConfirmIv' and method 'onClick'");
    target.mConfirmIv = Utils.castView(view, R.id.confirm_button, "field 'mConfirmIv'", ImageView.class);
    confirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'mCancelIv' and method 'onClick'");
    target.mCancelIv = Utils.castView(view, R.id.cancel_button, "field 'mCancelIv'", ImageView.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rotate_button, "field 'mRotateIv' and method 'onClick'");
    target.mRotateIv = Utils.castView(view, R.id.rotate_button, "field 'mRotateIv'", ImageView.class);
    rotateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // m_back_iv has no field in the activity, so only a listener is attached and the view is kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PicToTxtActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mRightTv = null;
    target.mInputEt = null;
    target.mCopyTv = null;
    target.cropContainer = null;
    target.overlayView = null;
    target.cropMaskView = null;
    target.cropView = null;
    target.mConfirmIv = null;
    target.mCancelIv = null;
    target.mRotateIv = null;

    rightTvView.setOnClickListener(null);
    rightTvView = null;
    copyTvView.setOnClickListener(null);
    copyTvView = null;
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    rotateButtonView.setOnClickListener(null);
    rotateButtonView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
