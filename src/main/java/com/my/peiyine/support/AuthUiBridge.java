/*
 * Lets any object that can supply a Context get resources, strings, system services and colors
 * through default methods, all of which hand this object to CompatHelper.
 */
package com.my.peiyine.support;

import android.content.Context;
import android.content.res.Resources;

/**
 * 通过 getContext() 取资源、字符串、系统服务和颜色；默认实现见 CompatHelper。
 */
public interface AuthUiBridge {

	Context getContext();

	default Resources getResources() {
		return CompatHelper.resourcesOf(this);
	}

	default String getString(int id) {
		return CompatHelper.stringOf(this, id);
	}

	default Object getService(Class type) {
		return CompatHelper.serviceOf(this, type);
	}

	default int getColor(int id) {
		return CompatHelper.colorOf(this, id);
	}
}
