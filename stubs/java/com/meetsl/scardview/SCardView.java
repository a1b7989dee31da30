// Stand-in for SCardView (com.meetsl.scardview), which no registry serves: a plain FrameLayout card.
package com.meetsl.scardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Reads none of the card's own XML attributes and draws no shadow or rounded corners, unlike
 * SCardView.
 */
public class SCardView extends FrameLayout {

    public SCardView(Context context) {
        super(context);
    }

    public SCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
