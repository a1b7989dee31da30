/*
 * Has no layout of its own. onCreate opens the media picker for one image, and onActivityResult
 * crops the pick through cropAndSave and then always finishes. The ratio comes from "xaxis" and
 * "yaxis" and the target file from "image_name". Only a written JPEG sets result code 1008;
 * otherwise the caller gets the default cancelled result.
 */
package com.my.peiyine.ui.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.my.peiyine.base.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * 选一张图片并按 xaxis:yaxis 的比例居中裁剪，存为 JPEG 到 "image_name" 指定的路径，
 * 成功时以结果码 1008 返回；未选或失败时直接关闭
 */
public class PictureSelectorActivity extends BaseActivity {
    private static final int REQUEST_PICK = 66;
    private static final int RESULT_PICTURE = 1008;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, PickerActivity.class);
        intent.putExtra("select_mode", PickerActivity.PICKER_IMAGE);
        intent.putExtra("max_select_count", 1);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no data and goes straight to finish.
        if (requestCode == REQUEST_PICK && data != null) {
            ArrayList<Media> selected = data.getParcelableArrayListExtra("select_result");
            if (selected != null && selected.size() > 0) {
                if (cropAndSave(selected.get(0).path)) {
                    setResult(RESULT_PICTURE);
                } else {
                    ToastUtil.show(this, "图片处理失败，请重新选择！");
                }
            }
        }
        finish();
    }

    /** Cuts the largest centred part in the wanted ratio out of the picture (sampled to about 2000 px). */
    private boolean cropAndSave(String path) {
        // Values below 1 become 1, so missing extras give a square crop.
        int xaxis = Math.max(1, getIntent().getIntExtra("xaxis", 1));
        int yaxis = Math.max(1, getIntent().getIntExtra("yaxis", 1));
        String output = getIntent().getStringExtra("image_name");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size. inSampleSize then doubles until the longer side
        // divided by it is at most 2000: 4000x3000 gives 2 and a 2000x1500 bitmap, and 5000 px
        // gives 4 and 1250 px.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2000) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        // An unreadable image or a missing "image_name" counts as failure.
        if (source == null || output == null) {
            return false;
        }
        int width = source.getWidth();
        // Full width is tried first; if the ratio needs more height than the image has, full
        // height is used instead. For example, 1600x1200 at 16:9 gives 1600x900 at y = 150. At 1:2
        // the height would be 3200, which is too big, so the crop is 600x1200 at x = 500.
        int height = width * yaxis / xaxis;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * xaxis / yaxis;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        new File(output).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(output)) {
            // Saved at quality 100; the method returns whatever compress reports.
            return cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
