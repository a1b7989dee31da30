/*
 * Tab title bar: titles share the width equally, the selected one is bold in the active colour,
 * and an indicator, a bar or a dot, sits under it. Bound to a ViewPager, it listens to page
 * scrolls so the indicator slides with the swipe as index plus a 0..1 offset. A tap picks a tab by
 * x position and asks the pager to switch, whose callbacks then update the strip; without a pager
 * the tap sets index directly.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 顶部标题条：标题平分宽度，选中标题下画一条线或一个圆点（StripType），跟随 ViewPager 滑动，点标题切页。
 */
public class NavigationTabStrip extends View implements ViewPager.OnPageChangeListener {

	public enum StripType {
		LINE, POINT
	}

	private static final int ACTIVE_COLOR = 0xFF3366CC;
	private static final int INACTIVE_COLOR = 0xFF999999;

	private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] titles = new String[0];
	private StripType stripType = StripType.LINE;
	private ViewPager viewPager;
	/**
	 * Selected tab; together with offset it places the indicator.
	 */
	private int index;
	/**
	 * Fraction 0..1 of the way from index toward the next tab during a swipe, 0 when at rest.
	 */
	private float offset;

	public NavigationTabStrip(Context context) {
		this(context, null);
	}

	public NavigationTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		titlePaint.setTextSize(15 * density);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		stripPaint.setColor(ACTIVE_COLOR);
	}

	public void setTitles(String[] titles) {
		this.titles = titles == null ? new String[0] : titles;
		invalidate();
	}

	public void setTypeface(Typeface typeface) {
		titlePaint.setTypeface(typeface);
		invalidate();
	}

	public void setStripType(StripType stripType) {
		this.stripType = stripType;
		invalidate();
	}

	/**
	 * Moves this listener from any previously bound pager to the new one, so only one pager drives
	 * the strip; the pager passed in must not be null.
	 */
	public void setViewPager(ViewPager viewPager, int index) {
		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(this);
		}
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		this.index = index;
		this.offset = 0;
		viewPager.setCurrentItem(index);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (titles.length == 0) {
			return;
		}
		float tabWidth = (float) getWidth() / titles.length;
		float density = getResources().getDisplayMetrics().density;
		Paint.FontMetrics fm = titlePaint.getFontMetrics();
		// Ascent is negative, so subtracting half of ascent + descent puts the middle of the
		// glyphs at the middle of the view.
		float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
		for (int i = 0; i < titles.length; i++) {
			titlePaint.setColor(i == index ? ACTIVE_COLOR : INACTIVE_COLOR);
			titlePaint.setFakeBoldText(i == index);
			canvas.drawText(titles[i], tabWidth * i + tabWidth / 2f, baseline, titlePaint);
		}
		// Example: three tabs on 300 px give tabWidth 100; at index 1 with offset 0.5 the centre
		// is 100 * 1.5 + 50 = 200, halfway between tab 1 and tab 2.
		float centerX = tabWidth * (index + offset) + tabWidth / 2f;
		if (stripType == StripType.POINT) {
			float radius = 3 * density;
			canvas.drawCircle(centerX, getHeight() - radius * 2, radius, stripPaint);
		} else {
			float half = tabWidth / 4f;
			// The bar is half a tab wide and 3 dp tall along the bottom edge.
			canvas.drawRect(centerX - half, getHeight() - 3 * density, centerX + half, getHeight(), stripPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Claiming the down is what makes the up of the same gesture reach this view.
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && titles.length > 0 && getWidth() > 0) {
			// Example: three tabs on 300 px and x 250 give tab 2; the clamp covers an x at or past
			// either edge.
			int tab = (int) (event.getX() / ((float) getWidth() / titles.length));
			tab = Math.max(0, Math.min(titles.length - 1, tab));
			if (viewPager != null) {
				// With a pager bound, index is left to the page callbacks below.
				viewPager.setCurrentItem(tab);
			} else {
				index = tab;
				invalidate();
			}
			performClick();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe position is the page on the left and positionOffset how far the next one
		// has come in.
		index = position;
		offset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		index = position;
		offset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
