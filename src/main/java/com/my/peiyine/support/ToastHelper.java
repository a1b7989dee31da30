/*
 * Shows toasts through ToastUtil for a ToastCapable, finding a Context from the caller's runtime
 * type and falling back to the current Application. Delayed toasts are posted to a main-looper
 * Handler, so they run on the main thread.
 */
package com.my.peiyine.support;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * ToastCapable 的默认实现：取提示者所在的 Context（取不到时用当前进程的 Application），在主线程显示 Toast。
 */
public final class ToastHelper {

	/**
	 * Bound to the main looper, so delayed toasts run on the main thread whichever thread
	 * scheduled them.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private ToastHelper() {
	}

	/**
	 * Checks Context, Fragment, Dialog, View and then AuthUiBridge, in that order. A Fragment that
	 * is not attached gives a null context, so it falls back to application().
	 */
	private static Context contextOf(Object self) {
		Context context = null;
		if (self instanceof Context) {
			context = (Context) self;
		} else if (self instanceof Fragment) {
			context = ((Fragment) self).getContext();
		} else if (self instanceof Dialog) {
			context = ((Dialog) self).getContext();
		} else if (self instanceof View) {
			context = ((View) self).getContext();
		} else if (self instanceof AuthUiBridge) {
			context = ((AuthUiBridge) self).getContext();
		}
		return context != null ? context : application();
	}

	/** 当前进程的 Application */
	private static Context application() {
		try {
			// Any reflective failure returns null, which is then passed on as the context.
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static void showToast(ToastCapable self, CharSequence text) {
		ToastUtil.show(contextOf(self), text);
	}

	public static void showToast(ToastCapable self, int resId) {
		Context context = contextOf(self);
		ToastUtil.show(context, context.getString(resId));
	}

	public static void showToast(ToastCapable self, Object text) {
		// A null text stays null and does not become the string "null".
		showToast(self, text == null ? null : String.valueOf(text));
	}

	public static void showToast(final ToastCapable self, final Object text, long delayMillis) {
		MAIN.postDelayed(new Runnable() {
			@Override
			public void run() {
				// text is typed Object here, so this calls the Object overload: an Integer goes
				// through String.valueOf and shows its digits, instead of being looked up as a
				// resource id.
				showToast(self, text);
			}
		}, Math.max(0, delayMillis));
	}
}
