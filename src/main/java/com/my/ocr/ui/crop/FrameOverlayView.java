/*
 * A movable, resizable crop rectangle drawn over other views. onSizeChanged places it, and
 * onTouchEvent either resizes it from a grabbed corner or moves the whole frame while keeping it
 * inside the view. getFrameRect hands the result to callers in whole pixels.
 */
package com.my.ocr.ui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可拖动的裁剪框：拖角改变大小，拖框内移动位置；框外变暗
 */
public class FrameOverlayView extends View {
    /**
     * The smallest width and height a corner drag can leave.
     */
    private static final int MIN = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    /**
     * The index of the corner being dragged, or -1 when the whole frame moves.
     */
    private int corner = -1;
    private float lastX, lastY;

    public FrameOverlayView(Context context) {
        super(context);
    }

    public FrameOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame resets to the middle 80% of the width and 60% of the height, so a 1000×2000
        // view gives (100, 400, 900, 1600).
        frame.set(w * 0.1f, h * 0.2f, w * 0.9f, h * 0.8f);
    }

    public Rect getFrameRect() {
        return new Rect((int) frame.left, (int) frame.top, (int) frame.right, (int) frame.bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                corner = nearCorner(x, y);
                lastX = x;
                lastY = y;
                // Returning false for touches outside the frame lets them reach the views
                // underneath, and no move events follow for that gesture.
                return corner >= 0 || frame.contains(x, y);
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                if (corner < 0) {
                    // Clamping keeps the frame inside the view: with left at 100, a dx of -150
                    // becomes -100.
                    dx = Math.max(-frame.left, Math.min(getWidth() - frame.right, dx));
                    dy = Math.max(-frame.top, Math.min(getHeight() - frame.bottom, dy));
                    frame.offset(dx, dy);
                } else {
                    // Corners 0 and 2 move the left edge and 1 and 3 the right; 0 and 1 move the
                    // top and 2 and 3 the bottom. Each edge stays at least MIN from the opposite
                    // edge.
                    if (corner == 0 || corner == 2) frame.left = clamp(frame.left + dx, 0, frame.right - MIN);
                    else frame.right = clamp(frame.right + dx, frame.left + MIN, getWidth());
                    if (corner < 2) frame.top = clamp(frame.top + dy, 0, frame.bottom - MIN);
                    else frame.bottom = clamp(frame.bottom + dy, frame.top + MIN, getHeight());
                }
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the corner drag.
                corner = -1;
                return true;
        }
    }

    /** 0 top left, 1 top right, 2 bottom left, 3 bottom right, -1 none. */
    private int nearCorner(float x, float y) {
        // A point within 60 px of a corner on both axes selects it, and when corners are close the
        // lowest index wins.
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.left, frame.bottom}, {frame.right, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) < 60 && Math.abs(y - corners[i][1]) < 60) {
                return i;
            }
        }
        return -1;
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRect(frame, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }
}
