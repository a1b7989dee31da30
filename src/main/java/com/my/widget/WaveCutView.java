/*
 * Range selector over a duration: two handles hold start and end as fractions 0..1 of the width
 * and are drawn over a bar pattern with the chosen span shaded. A touch-down picks the nearer
 * handle, which then follows the finger without crossing the other, and every down and move
 * reports the span in milliseconds computed from totalDur.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 截取区间选择条：整条代表总时长（毫秒），拖动左右两个把手选出起止位置，
 * 每次拖动都把起止毫秒回调给 DragListener
 */
public class WaveCutView extends View {

    public interface DragListener {
        void onDrag(int startMs, int endMs);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DragListener dragListener;
    /**
     * Total length in ms that turns ratios into times; 0 until set, so reports before that are 0,
     * 0.
     */
    private int totalDur;
    /** 两个把手的位置，0~1 */
    private float startRatio = 0f;
    private float endRatio = 1f;
    /**
     * Which handle the current gesture moves; chosen on the down and kept through the moves.
     */
    private boolean draggingStart;

    public WaveCutView(Context context) {
        this(context, null);
    }

    public WaveCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /** 新的总时长会把选区重置为全部 */
    public void setTotalDur(int totalDur) {
        this.totalDur = totalDur;
        startRatio = 0f;
        endRatio = 1f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.LTGRAY);
        for (int x = 0; x < w; x += 8) {
            // Bar heights are a fixed function of x, between 0.2 and 0.8 of the view height, not
            // taken from any audio.
            float amp = (float) (0.2 + 0.6 * Math.abs(Math.sin(x * 0.05) * Math.cos(x * 0.013)));
            canvas.drawRect(x, h * (1 - amp) / 2, x + 4, h * (1 + amp) / 2, paint);
        }
        paint.setColor(0x553366CC);
        canvas.drawRect(startRatio * w, 0, endRatio * w, h, paint);
        paint.setColor(0xFF3366CC);
        canvas.drawRect(startRatio * w - 4, 0, startRatio * w + 4, h, paint);
        canvas.drawRect(endRatio * w - 4, 0, endRatio * w + 4, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        // Clamped so a finger dragged outside the view pins the handle to an end.
        float ratio = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        switch (event.getAction()) {
            // When the handles coincide, a touch left of them drags the start and any other touch
            // drags the end, so the pair can be pulled apart either way.
            case MotionEvent.ACTION_DOWN:
                // The handle nearer to the touch is the one dragged.
                draggingStart = startRatio == endRatio
                        ? ratio < startRatio
                        : Math.abs(ratio - startRatio) < Math.abs(ratio - endRatio);
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (draggingStart) {
                    // min and max keep start at or below end, so a handle pushed past the other
                    // stops on it.
                    startRatio = Math.min(ratio, endRatio);
                } else {
                    endRatio = Math.max(ratio, startRatio);
                }
                invalidate();
                if (dragListener != null) {
                    // Example: totalDur 60000 with ratios 0.25 and 0.5 reports 15000 and 30000;
                    // the casts truncate.
                    dragListener.onDrag((int) (startRatio * totalDur), (int) (endRatio * totalDur));
                }
                return true;
            default:
                // Up and cancel are consumed without a further report.
                return true;
        }
    }
}
