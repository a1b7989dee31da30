/*
 * Backs Dispatchable with one shared main-looper Handler. Every post becomes postAtTime with the
 * owner as token, which is what lets removeCallbacks clear all of one owner's pending work at
 * once.
 */
package com.my.peiyine.action;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Dispatchable 的实现：主线程 Handler，任务以投递者为标记，可按投递者一并移除。
 */
public final class HandlerHelper {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private HandlerHelper() {
	}

	public static boolean post(Object owner, Runnable runnable) {
		return postAtTime(owner, runnable, SystemClock.uptimeMillis());
	}

	public static boolean postAtTime(Object owner, Runnable runnable, long uptimeMillis) {
		return HANDLER.postAtTime(runnable, owner, uptimeMillis);
	}

	public static boolean postDelayed(Object owner, Runnable runnable, long delayMillis) {
		// A negative delay runs as soon as possible: -500 becomes a time of uptimeMillis() + 0.
		if (delayMillis < 0) {
			delayMillis = 0;
		}
		return postAtTime(owner, runnable, SystemClock.uptimeMillis() + delayMillis);
	}

	public static void removeCallbacks(Object owner) {
		// Removes every pending runnable and message tagged with owner; with a null owner the
		// Handler removes all of its pending work.
		HANDLER.removeCallbacksAndMessages(owner);
	}
}
