/*
 * Draws an extra rounded outline over the tab bar in a colour chosen at run time. Nothing extra is
 * drawn until setBarStrokeColor is called, and that call also triggers a redraw.
 */
package com.my.peiyine.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.flyco.tablayout.SegmentTabLayout;

/**
 * SegmentTabLayout whose outline colour can be changed at run time (the charge screen colours the
 * bar by the selected membership tab).
 */
public class SegmentTabLayout2 extends SegmentTabLayout {
    private final GradientDrawable strokeDrawable = new GradientDrawable();
    private int barStrokeColor;
    /**
     * Stays false until a colour is set, so by default only the parent's own drawing shows.
     */
    private boolean strokeColorSet;

    public SegmentTabLayout2(Context context) {
        super(context);
    }

    public SegmentTabLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentTabLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBarStrokeColor(int color) {
        barStrokeColor = color;
        strokeColorSet = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped in the layout editor and when the bar has no tabs.
        if (!strokeColorSet || isInEditMode() || getTabCount() <= 0) {
            return;
        }
        // Drawn over the bar outline the parent draws, with the same bounds and corner radius.
        strokeDrawable.setColor(0);
        // Colour 0 is fully transparent, so only the stroke shows. A negative corner radius is
        // clamped to 0.
        strokeDrawable.setCornerRadius(Math.max(0, getIndicatorCornerRadius()));
        // The stroke width is one dp in pixels, at least 1. For example, density 2.75 gives 2 px
        // and density 0.75 gives 1 px.
        strokeDrawable.setStroke((int) Math.max(1, getResources().getDisplayMetrics().density), barStrokeColor);
        strokeDrawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        strokeDrawable.draw(canvas);
    }
}
