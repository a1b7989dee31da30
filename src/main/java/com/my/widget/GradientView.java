/*
 * Text view whose text is painted with a left-to-right gradient from its current text colour to a
 * lighter version of it; the shader is rebuilt whenever the size changes so it spans the full
 * width.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 文字横向渐变的 TextView：从文字颜色渐变到它的浅色。
 */
public class GradientView extends AppCompatTextView {

	public GradientView(Context context) {
		super(context);
	}

	public GradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GradientView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0) {
			int start = getCurrentTextColor();
			int end = lighter(start);
			getPaint().setShader(new LinearGradient(0, 0, w, 0, start, end, Shader.TileMode.CLAMP));
		}
	}

	/**
	 * Moves each RGB channel halfway toward 255 and keeps alpha as is: a channel of 64 becomes 64
	 * + 191 / 2 = 159 with integer division.
	 */
	private static int lighter(int color) {
		int a = color >>> 24;
		int r = ((color >> 16) & 0xff) + (255 - ((color >> 16) & 0xff)) / 2;
		int g = ((color >> 8) & 0xff) + (255 - ((color >> 8) & 0xff)) / 2;
		int b = (color & 0xff) + (255 - (color & 0xff)) / 2;
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
