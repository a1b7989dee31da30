/*
 * Image view that clips its drawing to a rounded rectangle covering the whole view before the base
 * class draws the image, with corner radius one eighth of the shorter side.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角图片：按较短边的 1/8 裁出圆角（封面、头像）。
 */
public class RoundImageView extends AppCompatImageView {

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w > 0 && h > 0) {
			// Example: a 160×120 view gets corners of radius 15.
			float radius = Math.min(w, h) / 8f;
			rect.set(0, 0, w, h);
			clipPath.reset();
			clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
