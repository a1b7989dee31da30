// Stand-in for XMarqueeView's display helper (com.stx.xmarqueeview), which no registry serves:
// dp to px with the screen's density.
package com.stx.xmarqueeview;

import android.content.Context;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
