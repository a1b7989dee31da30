/*
 * Lets a signed-in user pick one of three grid layouts, select a picture for it, decorate it with
 * optional corner titles and sequence numbers, and export it as a set of image pieces. A layout
 * choice opens PictureSelectorActivity with grid sizes and a target file name; when the result
 * comes back, refreshImage rebuilds the decorated bitmap from that file. The fields for color,
 * order, numbering mode and titles feed refreshImage, while previewPaths records whether the
 * current bitmap has already been exported. exportFaces splits the bitmap on a pool thread, writes
 * each piece, and then either opens PreviewActivity or posts a success message.
 */
package com.my.peiyine.ui.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.ImagePiece;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.dialog.ColorPickerDialog;
import com.my.peiyine.dialog.ConfirmDialog;
import com.my.peiyine.dialog.ConfirmDialog.ConfirmDialogListener;
import com.my.peiyine.dialog.LayoutPickerDialog;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.cloud.file.FaceImageUtil;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.cloud.file.BoundedThreadPool;
import com.my.peiyine.ui.view.colorpicker.ColorPickerListener;
import com.my.utils.strings.StringUtil;
import com.my.widget.GradientView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.TimeUtil;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class AudioFaceActivity extends BaseActivity {
    @BindView(R.id.m_choice_ll)
    LinearLayout mChoiceLl;
    @BindView(R.id.m_preview_tv)
    GradientView mPreviewTv;
    @BindView(R.id.m_color_tv)
    GradientView mColorTv;
    @BindView(R.id.m_sequ_tv)
    GradientView mSequTv;
    @BindView(R.id.m_remove_tv)
    GradientView mRemoveTv;
    @BindView(R.id.m_set_ll)
    LinearLayout mSetLl;
    @BindView(R.id.m_pic_iv)
    ImageView mPicIv;

    @BindView(R.id.m_left_et)
    EditText mLeftEt;
    @BindView(R.id.m_left_color_tv)
    GradientView mLeftColorTv;
    @BindView(R.id.m_right_et)
    EditText mRightEt;
    @BindView(R.id.m_right_color_tv)
    GradientView mRightColorTv;
    @BindView(R.id.m_left_use_tv)
    GradientView mLeftUseTv;
    @BindView(R.id.m_right_use_tv)
    GradientView mRightUseTv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;

    /**
     * Stays -1 until a layout is chosen; values 0, 1 and 2 pick both the grid sizes sent to the
     * selector and the numbering routine used in refreshImage.
     */
    int layoutType = -1;
    /**
     * Set once in onCreate and passed to the selector as "image_name"; refreshImage always decodes
     * whatever file sits at this path.
     */
    protected String imagePath;
    /**
     * Holds the last composed image, which exportFaces splits; it is replaced on each refreshImage
     * call.
     */
    Bitmap bitmap;
    /**
     * Flipped after every color dialog is opened and passed to the next one, so successive dialogs
     * get alternating values.
     */
    private boolean pickerShown;
    int color, rightColor,leftColor;
    /**
     * A non-empty list means the current bitmap has already been written out, so Save only shows a
     * toast; every edit that changes the image clears it so the next Save exports again.
     */
    ArrayList<String>previewPaths=new ArrayList<>();
    boolean ascending = true;
    boolean removeMode = false;
    /**
     * Records which button opened the color dialog: 1 for numbering, 2 for the right title, 3 for
     * the left title.
     */
    int colorTarget;

    /**
     * Created on the main thread, so the toast runs there even though exportFaces posts from a
     * worker thread; any message shows the same text.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ToastUtil.show(AudioFaceActivity.this,"保存成功,请到相册查看!");
            return false;
        }
    });

    private ColorPickerListener colorPickerListener = new ColorPickerListener() {

        @Override
        public void onColorSelected(com.my.peiyine.dialog.ColorPickerDialog colorDialog, int color) {
            clearPreviewPaths();
            // Only the numbering color redraws at once; title colors take effect the next time the
            // matching "use" button runs refreshImage.
            if (colorTarget == 1) {
                AudioFaceActivity.this.color = color;
                refreshImage();

            } else if (colorTarget == 2) {
                rightColor = color;

            }else if (colorTarget == 3) {
                leftColor = color;

            }
        }

        @Override
        public void onColorChanged(com.my.peiyine.dialog.ColorPickerDialog colorDialog, int color) {

        }

        @Override
        public void onDismissed(com.my.peiyine.dialog.ColorPickerDialog colorDialog) {

        }
    };

    @OnClick
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;

            case R.id.m_choice_ll:
            case R.id.m_change_tv: {
                // Changing the layout needs a session; without one the user is sent to log in and
                // nothing else happens.
                if (!UserSession.getInstance().isLoggedIn()) {
                    CommonUtils.goLogin(this);
                    return;
                }
                clearPreviewPaths();
                LayoutPickerDialog dialog = new LayoutPickerDialog(this);
                dialog.setCallback(new IntCallback() {

                    @Override
                    public void onCode(int code) {
                        layoutType = code;
                        Intent intent = new Intent();
                        intent.setClass(AudioFaceActivity.this, PictureSelectorActivity.class);
                        // Grid sizes per layout: 0 sends 9 by 4, 1 sends 9 by 8, 2 sends 3 by 4.
                        if (layoutType == 0) {
                            intent.putExtra("xaxis", 9);
                            intent.putExtra("yaxis", 4);
                        } else if (layoutType == 1) {
                            intent.putExtra("xaxis", 9);
                            intent.putExtra("yaxis", 8);
                        } else if (layoutType == 2) {
                            intent.putExtra("xaxis", 3);
                            intent.putExtra("yaxis", 4);
                        }
                        intent.putExtra("image_name", imagePath);

                        // The result is handled in onActivityResult, which checks the result code
                        // for this same value.
                        startActivityForResult(intent, 1008);
                        // Closing the picker here keeps it from staying over the selector after
                        // the user returns.
                        dialog.dismiss();
                    }
                });
                dialog.show();

                break;
            }

            case R.id.m_color_tv:

                colorTarget = 1;
                new ColorPickerDialog(AudioFaceActivity.this, getResources().getColor(R.color.colorPrimary), pickerShown,
                        colorPickerListener).showPicker();
                pickerShown = !pickerShown;

                break;

            case R.id.m_right_color_tv:

                colorTarget = 2;

                new ColorPickerDialog(AudioFaceActivity.this, getResources().getColor(R.color.colorPrimary), pickerShown,
                        colorPickerListener).showPicker();
                pickerShown = !pickerShown;



                break;

            case R.id.m_left_color_tv:

                colorTarget = 3;

                new ColorPickerDialog(AudioFaceActivity.this, getResources().getColor(R.color.colorPrimary), pickerShown,
                        colorPickerListener).showPicker();
                pickerShown = !pickerShown;



                break;


            case R.id.m_left_use_tv:
                // An empty title only shows a prompt; either way the earlier export is dropped
                // because the title fields may have changed.
                if (StringUtil.isEmpty(mLeftEt.getText().toString())) {
                    ToastUtil.show(this, "请输入左上角标题");

                } else
                    refreshImage();
                clearPreviewPaths();
                break;

            case R.id.m_right_use_tv:
                if (StringUtil.isEmpty(mRightEt.getText().toString())) {
                    ToastUtil.show(this, "请输入右上角标题");

                } else
                    refreshImage();
                clearPreviewPaths();
                break;


            case R.id.m_preview_tv:
                exportFaces("preview");
                break;

            case R.id.m_save_tv:
                if (UserSession.getInstance().isLoggedIn()) {
                    // Export runs only when nothing is recorded for the current image; otherwise
                    // the pieces already written are reported as saved.
                    if(previewPaths==null||previewPaths.size()==0) {

                        exportFaces("save");
                    }else{
                        toast("保存成功,请到相册查看!");
                    }
                } else {
                    // Without a session, Save offers to log in instead of exporting.
                    final ConfirmDialog dialog = new ConfirmDialog(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setConfirmListener(new ConfirmDialogListener() {

                        @Override
                        public void onConfirm() {
                            CommonUtils.goLogin(AudioFaceActivity.this);

                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();

                        }
                    });
                    dialog.show();
                }

                break;

            case R.id.m_sequ_tv:
                clearPreviewPaths();
                // The label shows the order now in effect, and the image is redrawn so the numbers
                // follow it.
                if (ascending) {
                    ascending = false;
                    mSequTv.setText("反序序号");
                } else {
                    ascending = true;
                    mSequTv.setText("正序序号");
                }
                refreshImage();

                break;
            case R.id.m_remove_tv:
                clearPreviewPaths();
                if (removeMode) {
                    removeMode = false;
                    mRemoveTv.setText("移除序号");
                } else {
                    removeMode = true;

                    // With numbering off and no titles, the raw picked file is shown through
                    // ImageLoader with a placeholder before the redraw below.
                    if (StringUtil.isEmpty(mLeftEt.getText().toString())
                            && StringUtil.isEmpty(mRightEt.getText().toString())) {
                        ImageLoader loader = ImageLoader.with(this);
                        loader.placeholder(R.drawable.default_image);
                        File f = new File(imagePath);
                        loader.load(f);
                        loader.into(mPicIv);
                    }

                    mRemoveTv.setText("添加序号");
                }

                // Runs in both directions of the toggle, so the numbers are drawn again when
                // numbering is turned back on.
                refreshImage();


                break;

            default:
                break;
        }
    }


    /**
     * Reloads the chosen image, draws the titles onto it and, unless numbering
     * is removed, the numbers of the selected layout, then shows the result.
     */
    private void refreshImage() {

        String left = mLeftEt.getText().toString();
        String right = mRightEt.getText().toString();


        // Decoding from disk on each call starts from the plain picture, so titles and numbers
        // never pile up across repeated refreshes.
        bitmap = BitmapFactory.decodeFile(imagePath);
        Bitmap bp=null;
        if (!StringUtil.isEmpty(left)) {
            // Each step replaces bitmap with its output, so the right title is drawn over the
            // left-titled image and the numbers over both.
            bp = FaceImageUtil.addLeftTitle(this,bitmap, left, 12, leftColor, 12, 8);
            bitmap = bp;
        }

        if (!StringUtil.isEmpty(right)) {
            bp = FaceImageUtil.addRightTitle(this,bitmap, right, 12, rightColor, 12, 8);
            bitmap = bp;
        }

        // In remove mode the numbering step is skipped and the titled (or plain) bitmap is shown
        // as is.
        if (!removeMode) {
            if (layoutType == 0) {
                bp = FaceImageUtil.drawLayoutOne(this,bitmap, ascending, 12, color);
                mPicIv.setImageBitmap(bp);
            } else if (layoutType == 1) {
                bp = FaceImageUtil.drawLayoutTwo(this,bitmap, ascending, 12, color);
                mPicIv.setImageBitmap(bp);

            } else if (layoutType == 2) {
                bp = FaceImageUtil.drawLayoutThree(this,bitmap, ascending, 12, color);
                mPicIv.setImageBitmap(bp);
            }

            // Keeps the numbered image as bitmap so that exportFaces splits exactly what is on
            // screen.
            bitmap = bp;

        }
        mPicIv.setImageBitmap(bitmap);



    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selector signals success with result code 1008; the settings panel then replaces the
        // layout chooser and the first composite is drawn.
        if (resultCode == 1008) {
            mChoiceLl.setVisibility(View.GONE);
            mSetLl.setVisibility(View.VISIBLE);
            refreshImage();
        }

    }
    /**
     * The list is emptied in place rather than replaced, so the Save check sees it as not yet
     * exported.
     */
    private void clearPreviewPaths(){
        if(previewPaths!=null){
            previewPaths.clear();
        }
    }
    private synchronized void exportFaces(final String action){
        showLoadingSimple("处理中...");
        BoundedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Uses 3 and layoutType + 1 as the split counts, so layout 0 passes 3 and 1 and
                // layout 2 passes 3 and 3.
                List<ImagePiece> pieces = FaceImageUtil.splitBitmap(bitmap, 3, layoutType + 1);
                // A fresh list is built on each export, and it is the one handed to
                // PreviewActivity and checked by Save.
                previewPaths = new ArrayList<>();
                for (int i = 0; i < pieces.size(); i++) {

                    // Names combine the piece index with the current time in whole seconds, so
                    // pieces exported within the same second reuse the same names, for example
                    // face_0_<seconds>.png for the first piece.
                    String pieceName = StoragePaths.rootImgDirPath() + "face_" + i + "_" + System.currentTimeMillis() / 1000 + ".png";
                    previewPaths.add(pieceName);
                    CommonUtils.saveBitmapToGallery(pieces.get(i).bitmap, pieceName);
                }
                // The loading view shown before the task started is dismissed once every piece has
                // been written.
                dismissLoading();
                // Any action other than "preview" is treated as a save and ends with the success
                // toast via uiHandler.
                if (action.equals("preview")) {
                    Intent intent = new Intent();
                    intent.setClass(AudioFaceActivity.this, PreviewActivity.class);
                    intent.putStringArrayListExtra("previews", previewPaths);

                    startActivity(intent);
                } else {

                    uiHandler.sendEmptyMessage(1000);
                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_face);
        ButterKnife.bind(this);
		mTitleTv.setText("三联封面");
        applyImmersiveTop(findViewById(R.id.title_layout));
        // Numbering and both title colors start as white until a color is picked.
        color = Color.parseColor("#ffffff");
        rightColor = Color.parseColor("#ffffff");
        leftColor = Color.parseColor("#ffffff");
        // A timestamped name keeps each activity instance's picture file distinct inside the
        // shared image directory.
        imagePath = StoragePaths.rootImgDirPath() + TimeUtil.currentTimestamp() + ".jpg";

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending success message so it is not shown after the activity is gone.
        uiHandler.removeCallbacksAndMessages(null);
        // Deletes the whole image directory, which holds the picked picture and the exported piece
        // paths built above.
        FileUtil.deleteDir(StoragePaths.rootImgDirPath());

    }
}
