/*
 * Lets the user crop and rotate the image named by the imagePath intent extra, then runs text
 * recognition on the cropped result. initView reads the path, decodes a downsampled bitmap into
 * sourceBitmap and creates the loading dialog. The rotate buttons replace sourceBitmap with a
 * rotated copy and rescan its corners, and reset decodes the file again. Confirm writes the crop
 * to StoragePaths.cropImagePath() before recognizeText reads that same file back. A successful
 * result posts refresh events, stores the joined text in preferences and finishes the activity.
 */
package com.my.peiyine.ui.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.hwangjr.rxbus.RxBus;
import com.my.ocr.ui.camera.CameraPermissionHelper;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.bl.camera.CameraOcrHelper;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.common.config.EventTracker;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.dialog.LoadingDialog;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

public class CropActivity extends BaseActivity {

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;

    @BindView(R.id.title_layout)
    RelativeLayout mRootLl;

    protected void initView() {
        applyImmersiveTop(mRootLl);
        imagePath = getIntent().getStringExtra("imagePath");
        mTitleTv.setText("图片裁剪");

        loadCropImage();
        loadingDialog2 = new LoadingDialog(CropActivity.this, "正在识别...");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        unbinder = ButterKnife.bind(this);
        initView();
    }

    Unbinder unbinder;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if(loadingDialog2 != null){
            loadingDialog2.hideDialog();
        }
    }

    @BindView(R.id.m_crop_iv)
    CropImageView mCropIv;

    String imagePath;

    Bitmap sourceBitmap;

    Point[] cropPoints;

    /**
     * Computes a whole-number divisor from the bounds in options, which must come from a
     * bounds-only decode. Only the longer side counts, and the division truncates. A 4000x3000
     * image gives 4000/1000 = 4, a 1999x800 image gives 1, and any image within 1000 pixels on
     * both sides keeps 1.
     */
    private int calculateSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int size = 1000;

        if (height > size || width > size) {
            // Scale down by the larger side
            if (height > width) {
                inSampleSize = height / size;
            } else {
                inSampleSize = width / size;
            }
        }
        if (inSampleSize >= 1) {
            return inSampleSize;
        } else {
            return 1;
        }
    }

    private void loadCropImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options);

        sourceBitmap = BitmapFactory.decodeFile(imagePath, options);
        // The corners are scanned here, and the view's auto-scan is switched off before the bitmap
        // is handed to it.
        cropPoints = SmartCropper.scan(sourceBitmap);

        mCropIv.setAutoScanEnable(false);
        mCropIv.setImageToCrop(sourceBitmap);
    }

    LoadingDialog loadingDialog2;

    String recognizedText = "";

    @OnClick(value = {R.id.m_back_iv, R.id.m_left_rotate_ll, R.id.m_right_rotate_ll, R.id.m_reset_ll, R.id.m_confirm_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_left_rotate_ll:
                // Rotation replaces sourceBitmap, so the corners are rescanned on the new bitmap
                // and set on the view before the image itself.
                rotateBitmap(-90);
                cropPoints = SmartCropper.scan(sourceBitmap);
                mCropIv.setCropPoints(cropPoints);
                mCropIv.setImageToCrop(sourceBitmap);
                break;
            case R.id.m_reset_ll:
                // Decodes the file again, which drops every rotation applied so far.
                loadCropImage();
                break;
            case R.id.m_right_rotate_ll:
                rotateBitmap(90);
                cropPoints = SmartCropper.scan(sourceBitmap);
                mCropIv.setCropPoints(cropPoints);
                mCropIv.setImageToCrop(sourceBitmap);
                break;
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_confirm_iv:
                // crop() returns null on failure. The file must be saved before recognizeText
                // runs, because recognition reads the image back from the same path.
                Bitmap bitmap = mCropIv.crop();
                if (bitmap != null) {
                    saveBitmap(bitmap, new File(StoragePaths.cropImagePath()));
                    recognizeText();
                } else {
                    ToastUtil.show(this, "裁切失败");
                }
                break;
        }
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it shows the dialog, waits for camera
     * permission, and then recognizes the saved crop. The result is parsed as JSON holding a
     * words_result array of objects that each carry a words field.
     */
    private void recognizeText() {
        if (!isFinishing()) {
            loadingDialog2.showDialog();
            CameraPermissionHelper.requestPermission(new Runnable() {
                @Override
                public void run() {
                    CameraOcrHelper.recognize(CropActivity.this, StoragePaths.cropImagePath(), new CameraOcrHelper.OcrResultCallback() {
                        @Override
                        public void onResult(String results) {
                            try {
                                EventTracker.trackEvent(CropActivity.this, "UseCameraRead");
                                JSONObject jsonObject = new JSONObject(results);
                                JSONArray jsonArray = jsonObject.getJSONArray("words_result");
                                // The text is reset on each result, and a newline goes only
                                // between entries. Entries A then B give "A\nB", and an empty
                                // array leaves an empty string.
                                recognizedText = "";
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    if (StringUtil.isEmpty(recognizedText)) {
                                        recognizedText = recognizedText + jsonObject1.getString("words");
                                    } else {
                                        recognizedText = recognizedText + "\n" + jsonObject1.getString("words");
                                    }
                                }
                                loadingDialog2.hideDialog();
                                // Two events are posted on the refresh channel. One is tagged
                                // camera_sysc; the other is tagged update_audio with target image
                                // and carries an Mp3Info whose URL is the cropped image path.
                                RxBus.get().post("refresh", new RefreshEvent<>("camera_sysc"));
                                Mp3Info mp3Info = new Mp3Info();
                                mp3Info.setUrl(StoragePaths.cropImagePath());
                                RefreshEvent refreshEvent = new RefreshEvent<Mp3Info>("update_audio");
                                refreshEvent.setTarget("image");
                                refreshEvent.setMp3Info(mp3Info);
                                RxBus.get().post("refresh", refreshEvent);
                                PrefsHelper.save(CropActivity.this, "cache2", recognizedText);
                                finish();
                            } catch (JSONException e) {
                                // On malformed JSON the dialog is hidden and nothing is saved or
                                // posted, so the activity stays open.
                                loadingDialog2.hideDialog();
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100. An IOException is only printed, so recognition
     * still runs against whatever file is at the path.
     */
    private void saveBitmap(Bitmap bitmap, File file) {
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates sourceBitmap about its centre into a new RGB_565 bitmap with width and height
     * swapped, which fits quarter turns. The final translate uses (py, px) because the new centre
     * sits at half the new width and height. A 400x300 source is shifted by (-200, -150), rotated,
     * then shifted by (150, 200) onto a 300x400 canvas. The old bitmap is recycled, so nothing
     * else may still draw it.
     */
    public void rotateBitmap(int angle) {
        if (sourceBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        int px = sourceBitmap.getWidth() / 2;
        int py = sourceBitmap.getHeight() / 2;
        matrix.postTranslate(-px, -py);
        matrix.postRotate(angle);

        matrix.postTranslate(py, px);
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getHeight(), sourceBitmap.getWidth(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(sourceBitmap, matrix, null);
        sourceBitmap.recycle();
        sourceBitmap = bitmap;
    }
}
