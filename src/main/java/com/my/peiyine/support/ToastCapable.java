/*
 * Gives implementers toast methods that forward to ToastHelper, either showing the text at once or
 * after a delay.
 */
package com.my.peiyine.support;

/**
 * 可直接弹出提示的对象；默认实现见 ToastHelper。
 */
public interface ToastCapable {

	default void toast(CharSequence text) {
		ToastHelper.showToast(this, text);
	}

	/** delayMillis 毫秒后显示 */
	default void toast(Object text, long delayMillis) {
		ToastHelper.showToast(this, text, delayMillis);
	}
}
