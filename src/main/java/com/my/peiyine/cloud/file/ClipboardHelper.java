/*
 * Copies text to the system clipboard as a plain-text clip; the instance method copy also shows a
 * success toast.
 */
package com.my.peiyine.cloud.file;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * 复制文本到系统剪贴板。
 */
public class ClipboardHelper {

	private static final ClipboardHelper INSTANCE = new ClipboardHelper();

	public static ClipboardHelper getInstance() {
		return INSTANCE;
	}

	/** 复制并提示“复制成功” */
	public void copy(Context context, String text) {
		if (copyToClipboard(context, text)) {
			ToastUtil.show(context, "复制成功");
		}
	}

	public static boolean copyToClipboard(Context context, String text) {
		ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Without a clipboard service nothing is copied, and copy then shows no toast.
		if (manager == null) {
			return false;
		}
		// A null text is copied as an empty string.
		manager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
		return true;
	}
}
