/*
 * Helpers for photos: rotating a bitmap by a number of degrees and writing a bitmap to a path as a
 * full-quality JPEG.
 */
package com.my.peiyine.bl.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * 拍照图片的旋转和保存
 */
public class PhotoFileUtils {

    /** Returns the bitmap turned by the given degrees; 0 or a null bitmap returns it as is. */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // Any multiple of 360, such as 0, 360 or -720, returns the same bitmap object, not a copy.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap with filtering on, and the input is not recycled. For 90 or 270
        // degrees the size swaps, so 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as a JPEG (quality 100) to the path, replacing the file. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        // FileOutputStream truncates an existing file, and try-with-resources closes it even if
        // compress throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // An open or write failure is only logged, so callers get no signal; the return value
            // of compress is not checked either.
            DebugLogger.log("saveBitmap: " + e);
        }
    }
}
