/*
 * Shows short toasts from any thread, posting to the main looper when called off it, and ignores a
 * null context or empty text.
 */
package SharedPrefs.Keeper.MessageUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 短提示：在主线程用 Toast 显示，空文本不显示。
 */
public class ToastUtil {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void show(final Context context, final CharSequence text) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		// The application context keeps the toast from holding a reference to an Activity.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Off the main thread the toast is posted to MAIN, so it appears later and in posting
		// order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
		} else {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showToast(Context context, CharSequence text) {
		show(context, text);
	}

	public static void showMessage(Context context, CharSequence text) {
		show(context, text);
	}
}
