/*
 * Two static helpers over Android services: a check for an installed package by exact name through
 * PackageManager, and dismissal of the soft keyboard through InputMethodManager.
 */
package lib.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用相关：是否安装了某个应用、收起软键盘。
 */
public class AppUtil {

	/**
	 * Lists every installed package and looks for an exact name match. Returns false when the list
	 * is null or empty.
	 */
	public static boolean isAppInstalled(Context context, String packagename) {
		PackageManager packageManager = context.getPackageManager();
		// Flag 0 asks for no extra package details; only packageName is read.
		List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<>();
		if (pInfo != null) {
			for (int i = 0; i < pInfo.size(); i++) {
				pName.add(pInfo.get(i).packageName);
			}
		}
		// A null package list leaves pName empty, so the check returns false.
		return pName.contains(packagename);
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// Without a focused view, the decor view's window token is used, so the keyboard can
			// still be closed.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
