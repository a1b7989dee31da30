/*
 * Scrolling level display: addSample writes into a fixed ring of 200 shorts and redraws, and
 * drawing walks back from the newest sample, putting it at the right edge and each older one a
 * step further left. Each sample is a vertical line whose half-height is its magnitude relative to
 * Short.MAX_VALUE times half the view height.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音波形：addSample 加入一个 16 位采样，从右往左滚动，每个采样画成一条竖线。
 */
public class WaveView extends View {

	private static final int MAX_SAMPLES = 200;

	private final short[] samples = new short[MAX_SAMPLES];
	private int count;
	/**
	 * Slot the next sample goes into; count tells how many slots hold samples, at most
	 * MAX_SAMPLES.
	 */
	private int head;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#FF3366CC"));
		paint.setStrokeWidth(2f);
	}

	/** 加入一个采样；最旧的采样在满了以后被挤掉 */
	public void addSample(short sample) {
		samples[head] = sample;
		head = (head + 1) % MAX_SAMPLES;
		if (count < MAX_SAMPLES) {
			count++;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0 || count == 0) {
			return;
		}
		float mid = h / 2f;
		// The step comes from the capacity, not count, so until the ring fills the trace covers
		// only the right part of the view.
		float step = (float) w / MAX_SAMPLES;
		for (int i = 0; i < count; i++) {
			// i = 0 是最新的采样，画在最右边
			int index = (head - 1 - i + MAX_SAMPLES) % MAX_SAMPLES;
			// Example: a sample of -16384 in a 100 px tall view gives about 16384 / 32767 * 50 =
			// 25 px each way.
			float amp = Math.abs((float) samples[index]) / Short.MAX_VALUE * mid;
			if (amp < 1f) {
				// A silent sample still draws a 2-pixel stub.
				amp = 1f;
			}
			float x = w - i * step;
			canvas.drawLine(x, mid - amp, x, mid + amp, paint);
		}
	}
}
