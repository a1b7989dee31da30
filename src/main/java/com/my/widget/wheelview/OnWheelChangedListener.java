/*
 * WheelView calls this from setCurrentItem with the old and new index, so it fires row by row
 * during drags and flings.
 */
package com.my.widget.wheelview;

/**
 * Told each time the wheel's current item changes, also while it is still scrolling.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
