/*
 * Ring progress: a full grey ring with an arc over it from the top, clockwise, covering value
 * percent of the circle. The arc's sweep gradient is created in onDraw only when none is set, and
 * dropped whenever the size or colours change, so it always matches the current bounds.
 */
package com.my.widget.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：value 为 0~100，圆弧用渐变色绘制
 */
public class CircleProgress extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * With null or fewer than two colours no shader is set and the arc uses the paint's own
     * colour.
     */
    private int[] gradientColors = {0xFF3366CC, 0xFF3366CC};
    private int value;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(stroke);
        bgPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(int value) {
        // Out-of-range values clamp: -5 becomes 0 and 150 becomes 100.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setGradientColors(int[] colors) {
        this.gradientColors = colors;
        // Clearing the shader makes the next onDraw build one from the new colours.
        arcPaint.setShader(null);
        invalidate();
    }

    public void reset() {
        setValue(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = arcPaint.getStrokeWidth() / 2;
        // Inset by half the stroke so the stroke stays inside the view.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        if (arcPaint.getShader() == null && gradientColors != null && gradientColors.length > 1) {
            arcPaint.setShader(new SweepGradient(rect.centerX(), rect.centerY(), gradientColors, null));
        }
        canvas.drawArc(rect, 0, 360, false, bgPaint);
        // -90 starts the arc at the top; value 25 sweeps 90 degrees.
        canvas.drawArc(rect, -90, 360f * value / 100, false, arcPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        arcPaint.setShader(null);
    }
}
