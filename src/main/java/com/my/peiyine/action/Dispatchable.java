/*
 * Lets any object queue work on the main thread with itself as the message token, so
 * removeCallbacks drops exactly what that object queued and nothing posted by others.
 */
package com.my.peiyine.action;

/**
 * 把任务投递到主线程；投递时以实现者自身为标记，removeCallbacks 移除它投递的全部任务。
 */
public interface Dispatchable {

	default boolean post(Runnable runnable) {
		return HandlerHelper.post(this, runnable);
	}

	default boolean postAtTime(Runnable runnable, long uptimeMillis) {
		return HandlerHelper.postAtTime(this, runnable, uptimeMillis);
	}

	default boolean postDelayed(Runnable runnable, long delayMillis) {
		return HandlerHelper.postDelayed(this, runnable, delayMillis);
	}

	default void removeCallbacks() {
		HandlerHelper.removeCallbacks(this);
	}
}
