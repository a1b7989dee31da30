/*
 * Horizontal slider with a round thumb: each touch maps its x position to an integer progress
 * 0..100, redraws the thumb there and reports the value, and lifting or cancelling reports the
 * end. Track and thumb are both inset by the thumb radius, so progress 0 and 100 put the thumb's
 * edge at the view's edges.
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
 * 停顿时长滑杆：拖动时报告 0..100 的进度，松手时报告结束。
 */
public class DelayTimeView extends View {

	public interface OnProgressListener {
		/** @param progress 0..100 */
		void onProgress(int progress);

		void onProgressEnd();
	}

	private OnProgressListener listener;
	/**
	 * Value shown until the first touch; only touches change it.
	 */
	private int progress = 5;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DelayTimeView(Context context) {
		this(context, null);
	}

	public DelayTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.parseColor("#FFCCCCCC"));
		linePaint.setStrokeWidth(6f);
		thumbPaint.setColor(Color.parseColor("#FF3366CC"));
	}

	public void setProgressListener(OnProgressListener listener) {
		this.listener = listener;
	}

	public int getProgress() {
		return progress;
	}

	private float radius() {
		// A third of the view height; the track runs from this radius to width minus it.
		return getHeight() / 3f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = radius();
		float mid = getHeight() / 2f;
		float left = r;
		float right = getWidth() - r;
		canvas.drawLine(left, mid, right, mid, linePaint);
		float x = left + (right - left) * progress / 100f;
		canvas.drawCircle(x, mid, r, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float r = radius();
		float width = getWidth() - 2 * r;
		if (width <= 0) {
			return false;
		}
		// Example: width 300 and height 30 give r 10 and usable width 280; x 150 gives round(140 /
		// 280 * 100) = 50. Touches past either end clamp to 0 or 100.
		int p = Math.round((event.getX() - r) / width * 100);
		p = Math.max(0, Math.min(100, p));
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Stops a scrolling parent from taking the drag over once it has started here.
				getParent().requestDisallowInterceptTouchEvent(true);
				progress = p;
				invalidate();
				if (listener != null) {
					listener.onProgress(progress);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) {
					listener.onProgressEnd();
				}
				return true;
			default:
				return true;
		}
	}
}
