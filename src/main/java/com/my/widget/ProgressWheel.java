/*
 * Spinner that draws a 270-degree arc in a square centred inside the padding and, while shown,
 * schedules its own next frame. The start angle grows by the time since the last frame, so the
 * speed does not depend on the frame rate.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中的转圈控件：一段弧线绕圆心匀速旋转，可设置线宽。
 */
public class ProgressWheel extends View {

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int barWidth = 4;
	private float angle;
	private long lastTime;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		barPaint.setColor(Color.parseColor("#3366CC"));
		barPaint.setStrokeWidth(barWidth);
	}

	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
		barPaint.setStrokeWidth(barWidth);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		// Inset by barWidth on each side so the stroke, which is centred on the arc, stays inside
		// the square.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + barWidth;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + barWidth;
		bounds.set(left, top, left + size - 2 * barWidth, top + size - 2 * barWidth);
		long now = System.currentTimeMillis();
		// 每秒转 360 度
		if (lastTime > 0) {
			// Example: 16 ms since the last frame adds 5.76 degrees. lastTime is 0 only before the
			// first frame, which draws at the stored angle without advancing it.
			angle = (angle + (now - lastTime) * 0.36f) % 360;
		}
		lastTime = now;
		canvas.drawArc(bounds, angle, 270, false, barPaint);
		// Frames stop while the view is hidden; the first frame after it shows again adds the
		// whole gap, reduced modulo 360.
		if (isShown()) {
			postInvalidateOnAnimation();
		}
	}
}
