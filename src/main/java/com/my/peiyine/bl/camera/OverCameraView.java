/*
 * Overlay view on the camera preview that draws a focus frame where the user taps and points the
 * camera's focus area there. focusAt draws the frame, sets a focus area when the camera supports
 * one, and starts autofocus; the result goes to the given callback and then to onDone. The frame
 * is white while focusing is set and green otherwise, and clearFocus removes it.
 */
package com.my.peiyine.bl.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import com.my.peiyine.callback.listener.VoidCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 盖在相机预览上的对焦框：点哪里就在哪里画框，并让相机对焦到那一块
 */
public class OverCameraView extends View {
    /**
     * Half the side of the drawn frame in view pixels: a tap at (300, 400) draws a square from 200
     * to 400 across and 300 to 500 down.
     */
    private static final int HALF = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect focusRect;
    private boolean focusing;

    public OverCameraView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    /**
     * Draws the frame at x,y, sets the camera's focus area there and starts autofocus; when it ends
     * the callback gets the result and onDone runs.
     */
    public void focusAt(Camera camera, final Camera.AutoFocusCallback callback, float x, float y, final VoidCallback onDone) {
        // The rectangle is not clamped to the view, so a tap near an edge draws partly off-screen.
        focusRect = new Rect((int) x - HALF, (int) y - HALF, (int) x + HALF, (int) y + HALF);
        // The frame turns white and a redraw is requested before the camera work starts.
        setFoucuing(true);
        try {
            Camera.Parameters params = camera.getParameters();
            // Skips setting the area when the camera has no focus areas or the view has no size
            // yet, but autofocus still runs.
            if (params.getMaxNumFocusAreas() > 0 && getWidth() > 0 && getHeight() > 0) {
                // Camera areas run from -1000 to 1000 over the preview.
                int cx = (int) (x / getWidth() * 2000 - 1000);
                // On a 1080 by 1920 view, a tap at (540, 480) gives cx 0 and cy -500, so the area
                // is (-100, -600, 100, -400). Near an edge each side is held within -1000..1000.
                int cy = (int) (y / getHeight() * 2000 - 1000);
                Rect area = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
                        Math.min(1000, cx + 100), Math.min(1000, cy + 100));
                List<Camera.Area> areas = new ArrayList<>();
                // One area with the maximum weight of 1000.
                areas.add(new Camera.Area(area, 1000));
                params.setFocusAreas(areas);
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(params);
            }
            // The camera's autofocus result goes to the caller's callback first and then to onDone
            // when one is given.
            camera.autoFocus((success, cam) -> {
                callback.onAutoFocus(success, cam);
                if (onDone != null) {
                    onDone.onDone();
                }
            });
        } catch (RuntimeException e) {
            // getParameters, setParameters or autoFocus threw, so the frame turns green at once
            // and neither callback runs.
            setFoucuing(false);
        }
    }

    public void setFoucuing(boolean focusing) {
        this.focusing = focusing;
        invalidate();
    }

    public void clearFocus() {
        focusRect = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusRect != null) {
            // White while focusing is set, green otherwise.
            paint.setColor(focusing ? Color.WHITE : Color.GREEN);
            canvas.drawRect(focusRect, paint);
        }
    }
}
