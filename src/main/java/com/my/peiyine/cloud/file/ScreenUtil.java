/*
 * Provides screen size, density and dp-to-pixel helpers, caching the default Display in a static
 * field on first use. Whichever of the height or width getters first fills that cache also appends
 * a timestamped size entry to the PersonalInfoStore list; if getDensity fills it first, no entry
 * is written. getScreenSize and the Context dp2px overloads read resource metrics instead of the
 * cached Display.
 */
package com.my.peiyine.cloud.file;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.model.PersonalInfo;
import com.my.peiyine.personal.PersonalInfoStore;

import java.util.List;

public class ScreenUtil {
	public static Display display;

	public static int getScreenHeight(Context context) {
		if(display == null) {
			display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			List<PersonalInfo> records = PersonalInfoStore.getInstance().load(PersonalInfoStore.KEY_PERSONAL_INFO);
			PersonalInfo pi = new PersonalInfo();
			// The timestamp is turned into whole seconds as a string before formatting; content
			// here is height*width, the reverse order of the width getter.
			pi.time = CommonUtils.formatTimestamp(""+System.currentTimeMillis()/1000,"yyyy年MM月dd日  HH:mm:ss");
			pi.content = display.getHeight() + "*" + display.getWidth();
			pi.timestamp = ""+System.currentTimeMillis();
			records.add(pi);
			PersonalInfoStore.getInstance().save(PersonalInfoStore.KEY_PERSONAL_INFO,records);
		}
		return display.getHeight();
	}

	public static int getScreenWidth(Context context) {
		if(display == null) {
			display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			List<PersonalInfo> records = PersonalInfoStore.getInstance().load(PersonalInfoStore.KEY_PERSONAL_INFO);
			PersonalInfo pi = new PersonalInfo();
			pi.time = CommonUtils.formatTimestamp(""+System.currentTimeMillis()/1000,"yyyy年MM月dd日  HH:mm:ss");
			pi.content = display.getWidth() + "*" + display.getHeight();
			pi.timestamp = ""+System.currentTimeMillis();
			records.add(pi);
			PersonalInfoStore.getInstance().save(PersonalInfoStore.KEY_PERSONAL_INFO,records);
		}
		return display.getWidth();
	}

	public static float getDensity() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		if (display == null) {
			display = ((WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		}
		display.getMetrics(displayMetrics);
        return displayMetrics.density;
    }

	/** 屏幕宽高 {宽, 高}（像素） */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds positive results: 10 dp at density 2.75 gives 27.5
		// + 0.5 = 28 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(int dp, Context context) {
		return dp2px(context, (float) dp);
	}

	public static int dp2px(float dp) {
		// Uses the cached Display's density instead of Context resources, so no Context is needed.
		return (int) (dp * getDensity() + 0.5f);
	}
}
