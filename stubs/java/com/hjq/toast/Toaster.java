// Stand-in for Toaster (com.hjq.toast), which no registry serves. Shows through android.widget.Toast.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.config.IToastInterceptor;
import com.hjq.toast.config.IToastStyle;

public final class Toaster {

    private static Application application;
    private static IToastStyle<?> style;
    private static IToastInterceptor interceptor;
    private static boolean debugMode;

    private Toaster() {
    }

    public static void init(Application app, IToastStyle<?> toastStyle) {
        application = app;
        style = toastStyle;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setInterceptor(IToastInterceptor toastInterceptor) {
        interceptor = toastInterceptor;
    }

    public static void show(final CharSequence text) {
        if (application == null || text == null || (interceptor != null && interceptor.intercept(text))) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
                View view = style == null ? null : style.createView(application);
                if (view != null) {
                    if (view instanceof TextView) {
                        ((TextView) view).setText(text);
                    }
                    toast.setView(view);
                }
                toast.show();
            }
        });
    }
}
