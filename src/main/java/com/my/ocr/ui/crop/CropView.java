/*
 * Shows one bitmap scaled to fit and centred, keeping the bitmap-to-view mapping in matrix.
 * setFilePath and rotate replace the bitmap and rebuild the matrix, and onSizeChanged rebuilds it
 * after layout. crop inverts the matrix to turn a view rectangle back into bitmap pixels.
 */
package com.my.ocr.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示待裁剪的图片（居中缩放），可旋转，按视图上的框裁出原图对应的部分
 */
public class CropView extends View {
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Large pictures are sampled down to at most about 2000 pixels on the longer side. */
    public void setFilePath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size. The sample size then doubles until the longer side
        // fits, so 4000×3000 needs 2 and gives about 2000×1500.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2000) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // If the file cannot be decoded, bitmap is null; rotate then does nothing and crop returns
        // null.
        bitmap = BitmapFactory.decodeFile(path, options);
        updateMatrix();
        invalidate();
    }

    public void rotate(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // The rotation is applied to the pixels, which swaps width and height for 90 degrees, so
        // the fit matrix must be rebuilt.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        updateMatrix();
        invalidate();
    }

    /** Crops the part of the picture under the rectangle (view coordinates); null without a picture. */
    public Bitmap crop(Rect frame) {
        if (bitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        // The inverse maps view coordinates back to bitmap pixels, and the result is clamped to
        // the bitmap's bounds.
        matrix.invert(inverse);
        RectF src = new RectF(frame);
        inverse.mapRect(src);
        int left = Math.max(0, (int) src.left);
        int top = Math.max(0, (int) src.top);
        int right = Math.min(bitmap.getWidth(), (int) src.right);
        int bottom = Math.min(bitmap.getHeight(), (int) src.bottom);
        // When the rectangle misses the picture entirely, a copy of the whole bitmap is returned.
        if (right <= left || bottom <= top) {
            return Bitmap.createBitmap(bitmap);
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    private void updateMatrix() {
        matrix.reset();
        // Before layout the view size is zero and the matrix stays identity until onSizeChanged
        // runs.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }
}
