/*
 * Holds the static helpers behind AuthUiBridge's defaults. Each one asks the bridge for its
 * Context at call time and reads resources, a string, a system service or a color from it, using
 * ContextCompat for the last two.
 */
package com.my.peiyine.support;

import android.content.res.Resources;

import androidx.core.content.ContextCompat;

/**
 * AuthUiBridge 的默认实现，均取自实现者的 getContext()。
 */
public final class CompatHelper {

	private CompatHelper() {
	}

	public static Resources resourcesOf(AuthUiBridge self) {
		return self.getContext().getResources();
	}

	public static String stringOf(AuthUiBridge self, int id) {
		return self.getContext().getString(id);
	}

	public static Object serviceOf(AuthUiBridge self, Class type) {
		return ContextCompat.getSystemService(self.getContext(), type);
	}

	public static int colorOf(AuthUiBridge self, int id) {
		return ContextCompat.getColor(self.getContext(), id);
	}
}
