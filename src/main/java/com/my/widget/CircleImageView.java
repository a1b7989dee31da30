/*
 * Image view that shows its picture inside a circle centred in the view, with radius half the
 * shorter side, so a 200×100 view shows a circle 100 pixels across in its middle.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形图片（头像）：按较短边裁成圆形。
 */
public class CircleImageView extends AppCompatImageView {

	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w > 0 && h > 0) {
			clipPath.reset();
			clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
			// The clip is set before super.onDraw so the image the base class draws is masked by
			// it.
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
