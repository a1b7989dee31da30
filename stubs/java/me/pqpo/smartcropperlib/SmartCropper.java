// Stand-in for SmartCropper (me.pqpo.smartcropperlib), a native library no registry serves. Without
// its edge detection the scan proposes the whole picture: its four corners, clockwise from top left.
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Point;

public final class SmartCropper {

    private SmartCropper() {
    }

    public static Point[] scan(Bitmap bitmap) {
        int right = bitmap.getWidth() - 1;
        int bottom = bitmap.getHeight() - 1;
        return new Point[]{new Point(0, 0), new Point(right, 0), new Point(right, bottom), new Point(0, bottom)};
    }
}
