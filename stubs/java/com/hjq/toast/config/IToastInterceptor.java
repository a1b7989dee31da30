// Stand-in for Toaster's IToastInterceptor (com.hjq.toast.config), which no registry serves.
package com.hjq.toast.config;

public interface IToastInterceptor {

    /** True stops the toast from being shown. */
    default boolean intercept(CharSequence text) {
        return false;
    }
}
