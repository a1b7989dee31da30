/*
 * Vertical picker: adapter rows are built into an off-screen LinearLayout holding the current row,
 * half the visible count and one spare on each side, and onDraw translates that column so the
 * current row lands between two lines in the middle. Drags and flings feed pixel deltas to
 * doScroll, which adds them to scrollingOffset and moves currentItem whenever more than half a row
 * has passed, keeping the remainder as offset. When the finger lifts or a fling ends, justify
 * animates the leftover offset back to 0 through the same scrollStep runnable, and the scroll
 * listeners hear the start and finish of the whole motion.
 */
package com.my.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.my.widget.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: the adapter's rows are stacked, the current row sits in the middle
 * between two lines, and dragging or flinging turns the wheel; when it stops it settles on the
 * nearest row. The row views are laid out in an off-screen column and drawn at the scroll offset.
 */
public class WheelView extends View {
    /**
     * Milliseconds for the settle animation started by justify.
     */
    private static final int SETTLE_DURATION = 300;

    private AbstractWheelTextAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Measured height of one real row, 0 until learned and reset when the adapter changes.
     */
    private int itemHeight;
    /** Pixels the rows are moved from the resting position; positive = moved down. */
    private int scrollingOffset;
    /**
     * True between startScrolling and finishScrolling, so each listener call happens once per
     * motion.
     */
    private boolean scrollingPerformed;
    /**
     * Adapter index of the column's first child; it may be negative, and those slots hold blank
     * spacers.
     */
    private int firstItem;

    private final LinearLayout itemsLayout;
    private final SparseArray<View> itemCache = new SparseArray<>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private float lastTouchY;
    /**
     * Last scroller y seen by scrollStep; deltas are taken against it, so it is reset to 0
     * whenever a fling or settle starts from 0.
     */
    private int lastScrollY;

    /**
     * One animation frame: reads the scroller, passes the change since the previous frame to
     * doScroll, and reposts itself while the scroller runs. When the motion ends with more than a
     * pixel of offset left it starts a settle; otherwise it zeroes the offset and ends the scroll.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean running = scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            // The fling starts with minus the velocity, so a downward fling makes currY fall and
            // delta positive, the same sign a downward drag gives doScroll.
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            if (running && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (scrollingOffset != 0 && Math.abs(scrollingOffset) > 1) {
                justify();
            } else {
                scrollingOffset = 0;
                invalidate();
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(Color.parseColor("#FFDDDDDD"));
        // At least one pixel wide, one dp on denser screens.
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The bounds are effectively unlimited; doScroll stops the fling at either end of
                // the list.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                startScrolling();
                // Drops any earlier frame loop so only one runs.
                removeCallbacks(scrollStep);
                postOnAnimation(scrollStep);
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        viewAdapter = adapter;
        itemCache.clear();
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Out-of-range indexes clamp to the first or last row; choosing the current index again
        // changes nothing and tells no listener.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // A new item starts centred; doScroll saves and restores the offset around this call.
            scrollingOffset = 0;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemHeight() {
        // Keeps the first nonzero measured child height; before any row is measured it falls back
        // to view height divided by visibleItems, never below 1, so callers can divide by it.
        for (int i = 0; itemHeight == 0 && i < itemsLayout.getChildCount(); i++) {
            itemHeight = itemsLayout.getChildAt(i).getMeasuredHeight();
        }
        if (itemHeight == 0) {
            return Math.max(1, getHeight() / Math.max(1, visibleItems));
        }
        return itemHeight;
    }

    /** Puts the rows around the current one (plus one spare on each side) into the column. */
    private void buildItems(int width) {
        itemsLayout.removeAllViews();
        // Example: 5 visible with current 3 give half 3, so rows 0..6 are placed and firstItem is
        // 0; with current 0 the column starts at -3 with three blank spacers.
        int half = visibleItems / 2 + 1;
        firstItem = currentItem - half;
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        for (int i = firstItem; i <= currentItem + half; i++) {
            View view;
            if (i >= 0 && i < count) {
                // A row is asked of the adapter once; later frames reuse it as restyled by the owner.
                view = itemCache.get(i);
                if (view == null) {
                    view = viewAdapter.getItem(i, null, itemsLayout);
                    itemCache.put(i, view);
                }
            } else {
                // Spacer for positions past either end, so the current row keeps its distance from
                // the column top and the offset math in onDraw holds at the edges.
                view = new View(getContext());
                view.setMinimumHeight(itemHeight);
            }
            // A cached row may still belong to the column from the previous build, and a view can
            // have only one parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Measured at the wheel's width with unlimited height, then laid out at its own height;
        // the column is never attached to a window.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
        if (itemHeight == 0) {
            // The first pass learns the row height from a real row; the empty rows past either
            // end need it, so the column is built again.
            for (int i = 0; itemHeight == 0 && i < itemsLayout.getChildCount(); i++) {
                itemHeight = itemsLayout.getChildAt(i).getMeasuredHeight();
            }
            if (itemHeight != 0) {
                // The second pass finds itemHeight nonzero and skips this block, so the recursion
                // ends there.
                buildItems(width);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        buildItems(width);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Without an exact height the wheel asks for visibleItems rows plus padding, capped by
            // an AT_MOST limit.
            height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Rebuilt every frame around the current item, since doScroll may have changed it since
        // the last layout.
        buildItems(getWidth());
        int h = getItemHeight();
        int centreTop = (getHeight() - h) / 2;
        // The current row is (currentItem - firstItem) rows down the column.
        int top = centreTop - (currentItem - firstItem) * h + scrollingOffset;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(0, top);
        itemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, centreTop, getWidth(), centreTop, linePaint);
        canvas.drawLine(0, centreTop + h, getWidth(), centreTop + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // A touch stops any fling or settle in progress so the finger takes over from the
                // current offset.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Start is announced on the first move, not the down, so a tap without movement
                // fires neither start nor finish.
                startScrolling();
                int delta = (int) (event.getY() - lastTouchY);
                // lastTouchY only advances once a whole pixel has moved, so slow sub-pixel moves
                // add up instead of being lost.
                if (delta != 0) {
                    lastTouchY = event.getY();
                    doScroll(delta);
                }
                break;
            default:
                break;
        }
        boolean flung = gestureDetector.onTouchEvent(event);
        // On an up, a true result means onFling started an animation that settles by itself, so
        // justify is only called otherwise.
        if (!flung && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /** Moves the rows by delta pixels, changing the current item each time a row passes the middle. */
    private void doScroll(int delta) {
        // Example: rows of 50, offset 0, current 5 and delta 80 give rows 1, pos 4 and fix 30,
        // which is over 25, so pos becomes 3 and rows 2; the offset ends at 80 - 100 = -20, item 3
        // shown 20 px up.
        int h = getItemHeight();
        int count = viewAdapter.getItemsCount();
        scrollingOffset += delta;
        int rows = scrollingOffset / h;
        int pos = currentItem - rows;
        int fix = scrollingOffset % h;
        if (Math.abs(fix) <= h / 2) {
            fix = 0;
        }
        // Past either end the item clamps to 0 or count - 1 and rows is set to the rows really
        // passed, so the excess stays in the offset for the check below.
        if (pos < 0) {
            rows = currentItem;
            pos = 0;
        } else if (pos >= count) {
            rows = currentItem - count + 1;
            pos = count - 1;
        } else if (pos > 0 && fix > 0) {
            pos--;
            rows++;
        } else if (pos < count - 1 && fix < 0) {
            pos++;
            rows--;
        }
        // setCurrentItem zeroes scrollingOffset, so the value is saved first and the passed rows
        // are taken off afterwards.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        }
        scrollingOffset = offset - rows * h;
        // At either end the wheel stops half a row past the last item.
        if ((currentItem == 0 && scrollingOffset > h / 2) || (currentItem == count - 1 && scrollingOffset < -h / 2)) {
            // Example: rows of 50 at the first item with offset 40 are cut back to 25, and any
            // fling stops there.
            scrollingOffset = scrollingOffset > 0 ? h / 2 : -h / 2;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /** Settles on the nearest row. */
    private void justify() {
        // Cancels any running frame loop, then restarts the scroller from 0 toward the offset;
        // scrollStep takes it off frame by frame until it reaches 0.
        removeCallbacks(scrollStep);
        lastScrollY = 0;
        if (scrollingOffset != 0) {
            scroller.startScroll(0, 0, 0, scrollingOffset, SETTLE_DURATION);
            postOnAnimation(scrollStep);
        } else {
            invalidate();
            // Nothing to settle, so the motion ends at once and listeners hear the finish if a
            // start was announced.
            finishScrolling();
        }
    }
}
