// Stand-in for Toaster's IToastStyle (com.hjq.toast.config), which no registry serves.
package com.hjq.toast.config;

import android.content.Context;
import android.view.View;

public interface IToastStyle<V extends View> {

    /** The view a toast shows; null keeps Android's own toast view. */
    default V createView(Context context) {
        return null;
    }
}
