/*
 * Collapsible text. setText with a flag and a listener stores the listener and the text. Every
 * state change, including a tap, goes through setChanged, which records the flag and posts apply()
 * to run later on the view's queue. apply() counts the lines and then reports onLoss, leaves the
 * text unbounded, or cuts it to three lines.
 */
package com.my.peiyine.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that shows at most {@link #COLLAPSED_LINES} lines until tapped; a tap toggles between the
 * collapsed and the full text. The listener hears onLoss when the text fits and there is nothing
 * to expand, else onExpand / onCollapse each time the state is applied.
 */
public class ExpandTextView extends AppCompatTextView {
    public static final int COLLAPSED_LINES = 3;

    /**
     * The requested state. It flips on every tap, even when the text fits and onLoss is reported.
     */
    private boolean expanded;
    private ExpandListener listener;

    public ExpandTextView(Context context) {
        super(context);
        init();
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChanged(!expanded);
            }
        });
    }

    public void setText(String text, boolean expanded, ExpandListener listener) {
        this.listener = listener;
        // Lifts any earlier three-line limit before the new text is set, so the text is laid out
        // in full.
        setMaxLines(Integer.MAX_VALUE);
        setText(text);
        setChanged(expanded);
    }

    /** Applies the expanded (true) or collapsed (false) state. */
    public void setChanged(boolean expanded) {
        this.expanded = expanded;
        // Posted rather than run now, so apply() reads the layout of the newly set text.
        // getLayout() can be null before the first layout, hence the fallback in apply().
        post(new Runnable() {
            @Override
            public void run() {
                apply();
            }
        });
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void apply() {
        // Removes the limit first, so an expanded state shows every line and a collapse starts
        // from the full text.
        setMaxLines(Integer.MAX_VALUE);
        int lines = getLayout() == null ? getLineCount() : getLayout().getLineCount();
        // For example, 2 lines give onLoss and no limit. Five collapsed lines give a 3-line limit
        // and onCollapse. Five expanded lines show in full and give onExpand.
        if (lines <= COLLAPSED_LINES) {
            if (listener != null) {
                listener.onLoss();
            }
            return;
        }
        if (expanded) {
            if (listener != null) {
                listener.onExpand();
            }
        } else {
            setMaxLines(COLLAPSED_LINES);
            if (listener != null) {
                listener.onCollapse();
            }
        }
    }

    public interface ExpandListener {
        /** The text fits in the collapsed lines: nothing to expand. */
        void onLoss();

        void onExpand();

        void onCollapse();
    }
}
