/*
 * Static helpers shared across the app. A few static fields carry process-wide state: the three
 * timestamps behind the click checks, the OCR flag, and the one dialog that showDialog and
 * dismissDialog manage. The limit checks read member status from UserManager and daily counters
 * from PrefsHelper. The price helpers parse one table format, "length,price|length,price". Dialogs
 * report 0 for the left button and 1 for the right, which the permission helpers test.
 */
package com.my.peiyine.cloud.file;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.my.peiyine.MyApplication;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.RealInfo;
import com.my.peiyine.business.db.RealDatabase;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.CodeCallback;
import com.my.peiyine.callback.listener.IntCallback;
import com.my.peiyine.callback.listener.VoidCallback;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.dialog.MessageDialog2;
import com.my.peiyine.media.ffmpeg.SilenceGenerator;
import com.my.peiyine.permission.PermissionHelper;
import com.my.peiyine.support.ToastCapable;
import com.my.peiyine.ui.usercenter.ChargeActivity;
import com.my.peiyine.ui.usercenter.PreLoginActivity;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.TimeFormatter;

/**
 * 应用通用方法：设备与版本信息、防连点、登录与会员门槛、提示框、权限、数字与价格格式、分享与客服、图片与媒体文件。
 */
public class CommonUtils {

	/**
	 * Each check keeps its own timestamp so they don't affect one another; starting at 0, the
	 * first check after startup or init never counts as fast.
	 */
	private static long lastFastClick;
	private static long lastThrottled;
	private static long lastDoubleClick;
	private static boolean ocrInited;
	/**
	 * The dialog opened by showDialog, kept so dismissDialog can close it from anywhere.
	 */
	private static MessageDialog2 dialog;

	/**
	 * The application singleton, used wherever no context is passed in.
	 */
	private static Context app() {
		return MyApplication.getInstance();
	}

	// ---------- 应用与设备 ----------

	/** 渠道名：清单 meta-data UMENG_CHANNEL，没有时为 "official" */
	public static String getChannel() {
		try {
			// metaData is filled only when GET_META_DATA is requested. The value is read with get
			// and String.valueOf, so a channel stored as a number also works.
			ApplicationInfo info = app().getPackageManager().getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Also returned when the package lookup fails.
		return "official";
	}

	private static PackageInfo packageInfo() {
		try {
			return app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getVersionCode() {
		PackageInfo info = packageInfo();
		// 0 when the package info is unavailable.
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersion() {
		PackageInfo info = packageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getBrand() {
		return Build.BRAND == null ? "" : Build.BRAND;
	}

	/** Android ID；取不到时用一次生成并保存的随机 ID */
	public static String getDeviceId(Context context) {
		// ANDROID_ID can be null or empty. Then the saved id is used, and only when that is empty
		// too is a new 32-character UUID without hyphens generated and saved, so later calls
		// return the same value.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			id = (String) PrefsHelper.get(context, "device_id", "");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				PrefsHelper.put(context, "device_id", id);
			}
		}
		return id;
	}

	/** 免短信验证的审核账号：本版本没有 */
	public static String getDefaultPhone() {
		return "";
	}

	/** 重置防连点记录 */
	public static void init() {
		lastFastClick = 0;
		lastThrottled = 0;
		lastDoubleClick = 0;
	}

	public static void initOcr() {
		ocrInited = true;
	}

	public static boolean isOcrInited() {
		return ocrInited;
	}

	/** 未初始化时先初始化并提示稍后再试 */
	public static boolean checkOcrInited() {
		// The first call sets the flag and returns false, so the next call returns true.
		if (!ocrInited) {
			initOcr();
			SharedPrefs.Keeper.MessageUtils.ToastUtil.show(app(), "文字识别正在初始化，请稍后重试");
			return false;
		}
		return true;
	}

	/** 下拉刷新的默认头部与底部 */
	public static void initRefreshLayout() {
		// These static creators apply to every SmartRefreshLayout created after this call.
		SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
		SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
	}

	/** 建立应用的各个目录 */
	public static void createAppDirs() {
		String[] dirs = { StoragePaths.rootPath(), StoragePaths.confDirPath(), StoragePaths.rootImgDirPath(),
				StoragePaths.voiceDataDirPath(), StoragePaths.rootTmpDirPath(), StoragePaths.worksDirPath(),
				StoragePaths.musicDirPath(), StoragePaths.logDirPath(), StoragePaths.tmpMixDirPath() };
		for (String dir : dirs) {
			// Parents are listed before children, and each path is passed to FileUtil.ensureDir in
			// that order.
			FileUtil.ensureDir(dir);
		}
	}

	/** 在音乐目录生成 seconds 秒的静音音频 delay.mp3（已有则不再生成） */
	public static void setDefaultDuration(final float seconds) {
		final String path = StoragePaths.musicDirPath() + "delay.mp3";
		// An existing valid file means the silence was already made. Otherwise it is generated on
		// the thread pool, so the file may not exist yet when this returns.
		if (FileUtil.isValidPath(path)) {
			return;
		}
		BoundedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				new SilenceGenerator(path, seconds);
			}
		});
	}

	public static void generateDelayAudio(int seconds) {
		// The int is widened to float; the same one-time rule applies.
		setDefaultDuration(seconds);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Only checks that the active network reports itself connected.
		return info != null && info.isConnected();
	}

	/** Context 所属的 Activity 仍然存活 */
	public static boolean isContextAlive(Context context) {
		// Unwraps ContextWrapper layers until an Activity is found. It stops if getBaseContext
		// returns the same object, and a null base ends the loop because null is not a
		// ContextWrapper.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			Context base = ((ContextWrapper) context).getBaseContext();
			if (base == context) {
				break;
			}
			context = base;
		}
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return !activity.isFinishing() && !activity.isDestroyed();
		}
		// Contexts that are not Activities, such as the application, count as alive; null counts
		// as dead.
		return context != null;
	}

	// ---------- 防连点：距上一次不到 ms 毫秒返回 true ----------

	public static synchronized boolean isFastClick(int ms) {
		long now = System.currentTimeMillis();
		// The timestamp is updated on every call, even a fast one, so repeated taps keep returning
		// true until a gap of ms passes. For example, with ms 500, taps at 0, 300 and 700 ms
		// return false, true and true.
		boolean fast = now - lastFastClick < ms;
		lastFastClick = now;
		return fast;
	}

	/**
	 * Same rule as isFastClick but with its own timestamp, so throttling one action does not
	 * affect click checks.
	 */
	public static synchronized boolean isThrottled(int ms) {
		long now = System.currentTimeMillis();
		boolean fast = now - lastThrottled < ms;
		lastThrottled = now;
		return fast;
	}

	public static synchronized boolean isDoubleClick(int ms) {
		long now = System.currentTimeMillis();
		boolean twice = now - lastDoubleClick < ms;
		lastDoubleClick = now;
		return twice;
	}

	// ---------- 登录与会员 ----------

	public static void goLogin(Activity activity) {
		PreLoginActivity.start(activity);
	}

	public static void goLogin(Context context) {
		// An Activity context starts login in its own task; other contexts go through the intent
		// below.
		if (context instanceof Activity) {
			goLogin((Activity) context);
			return;
		}
		Intent intent = new Intent(context, PreLoginActivity.class);
		// NEW_TASK is required to start an Activity from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startLogin(Activity activity) {
		goLogin(activity);
	}

	/** 已登录返回 true；未登录时打开登录页并返回 false */
	public static boolean checkLogin(Activity activity) {
		if (UserSession.getInstance().isLoggedIn()) {
			return true;
		}
		goLogin(activity);
		return false;
	}

	/** 开通会员的提示框；type 1 为超级会员 */
	public static void showVipTip(final Activity activity, final int type) {
		// Nothing is shown for a null or finishing activity, since a dialog needs a live window.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		MessageDialog2 tip = new MessageDialog2(activity);
		tip.setTitle("温馨提示");
		tip.setMessage(type == 1 ? "开通SVIP,即可使用此功能!" : "开通VIP,即可使用此功能!");
		tip.setNegative("取消", null);
		// The type is passed to ChargeActivity as the "index" extra.
		tip.setPositive("去开通", 0, 0, v -> {
			Intent intent = new Intent(activity, ChargeActivity.class);
			intent.putExtra("index", type);
			activity.startActivity(intent);
		});
		tip.show();
	}

	/**
	 * AI 创作/改写次数：已用次数小于上限时 onStatus(0)；用完时会员 onCancel(3)（今日次数已用尽），
	 * 非会员 onCancel(5)（需开通会员）。
	 */
	public static void checkAiLimit(Activity activity, boolean isVip, String type, int limit, int used, CodeCallback callback) {
		// Only used, limit and isVip decide the result. For example, with limit 3 and used 3, a
		// member gets onCancel(3) and others get onCancel(5); with used 2, anyone gets
		// onStatus(0).
		if (used < limit) {
			callback.onStatus(0);
		} else if (isVip) {
			callback.onCancel(3);
		} else {
			callback.onCancel(5);
		}
	}

	/**
	 * Either VIP or SVIP counts as a member.
	 */
	private static boolean isMember() {
		return UserManager.getInstance().isVip() || UserManager.getInstance().isSvip();
	}

	/**
	 * 每日免费次数（key 的计数在 MyApplication 每天清零）用完的非会员被拦下：提示并弹出开通会员，返回 true。
	 * count 为 true 时，放行即记一次。
	 */
	private static boolean checkDailyLimit(Activity activity, ToastCapable toaster, String key, boolean count) {
		// Members pass without being counted.
		if (isMember()) {
			return false;
		}
		// Both daily features share the limit from RemoteConfig.getRecognizerNumbers, each with
		// its own counter. For example, with limit 5, used 5 is blocked; used 4 passes and, when
		// count is true, stores 5.
		int used = (Integer) PrefsHelper.get(app(), key, 0);
		if (used >= RemoteConfig.getInstance().getRecognizerNumbers()) {
			toaster.toast("今日免费次数已用完，开通会员后可继续使用");
			showVipTip(activity, 0);
			return true;
		}
		if (count) {
			PrefsHelper.put(app(), key, used + 1);
		}
		return false;
	}

	/** 文案提取：true 表示被拦下 */
	public static boolean checkCopyLimit(Activity activity, ToastCapable toaster) {
		// count is true, so each allowed extraction is counted here, before it runs.
		return checkDailyLimit(activity, toaster, "CopyExtraction", true);
	}

	/** 去水印（成功次数由去水印页面自己累计）：true 表示被拦下 */
	public static boolean checkWatermarkLimit(Activity activity, ToastCapable toaster) {
		return checkDailyLimit(activity, toaster, "RemoveWatermark", false);
	}

	// ---------- 提示框：左按钮回调 0，右按钮回调 1 ----------

	private static MessageDialog2 buildDialog(Activity activity, String title, String message, String left, String right, final IntCallback callback) {
		MessageDialog2 d = new MessageDialog2(activity);
		// A null title leaves the dialog's default title.
		if (title != null) {
			d.setTitle(title);
		}
		d.setMessage(message);
		// A null callback is allowed; the buttons then report no code.
		d.setNegative(left, v -> {
			if (callback != null) {
				callback.onCode(0);
			}
		});
		d.setPositive(right, 0, 0, v -> {
			if (callback != null) {
				callback.onCode(1);
			}
		});
		return d;
	}

	public static void showConfirmDialog(Activity activity, String message, String left, String right, IntCallback callback) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		buildDialog(activity, null, message, left, right, callback).show();
	}

	public static void showCustomDialog(Activity activity, String title, String message, String left, String right, IntCallback callback) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		buildDialog(activity, title, message, left, right, callback).show();
	}

	/** 同 showConfirmDialog，可由 dismissDialog 关闭 */
	public static void showDialog(Activity activity, String message, String left, String right, IntCallback callback) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Any dialog still tracked is closed first, so at most one dialog from showDialog is open
		// at a time.
		dismissDialog();
		dialog = buildDialog(activity, null, message, left, right, callback);
		dialog.show();
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so no reference to its Activity is kept.
		dialog = null;
	}

	public static void showRenameDialog(Activity activity, String message, String left, String right, IntCallback callback) {
		showConfirmDialog(activity, message, left, right, callback);
	}

	/** 权限被拒后引导到应用设置页开启 */
	public static void showPermissionDialog(final Activity activity, String permissionName) {
		showCustomDialog(activity, "权限提示", "需要" + permissionName + "才能使用此功能，请在设置中开启。", "取消", "去设置", code -> {
			if (code == 1) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// A package URI with the app's own name opens this app's details page in system
				// settings.
				intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
				activity.startActivity(intent);
			}
		});
	}

	// ---------- 权限 ----------

	public static boolean hasPermission(Context context, String permission) {
		return PermissionHelper.isGranted(context, permission);
	}

	/** 说明录音权限的用途，用户同意后由 callback 发起申请 */
	public static void requestPermission(Activity activity, final VoidCallback callback) {
		showCustomDialog(activity, "权限说明", "录音权限用于录制音频，是否授权？", "取消", "去授权", code -> {
			if (code == 1) {
				// Only the right button (code 1) starts the request; cancelling does nothing.
				callback.onDone();
			}
		});
	}

	/** 说明存储权限的用途，用户同意后由 callback 发起申请 */
	public static void requestStoragePermission(Activity activity, final VoidCallback callback) {
		showCustomDialog(activity, "权限说明", "存储权限用于读取和保存音频文件，是否授权？", "取消", "去授权", code -> {
			if (code == 1) {
				callback.onDone();
			}
		});
	}

	// ---------- 数字与价格 ----------

	public static String formatNumber(String pattern, String value) {
		return TimeFormatter.formatNumber(pattern, value);
	}

	public static String formatPrice(String price) {
		return formatNumber("#.##", price);
	}

	/** 价格表 "字数,价格|字数,价格…" 转为展示文字 */
	public static String formatPriceText(String priceTable) {
		// Empty or null tables give an empty string.
		if (TextUtils.isEmpty(priceTable)) {
			return "";
		}
		// A table without a comma is treated as one price and gets the 元 suffix.
		if (!priceTable.contains(",")) {
			return formatPrice(priceTable) + "元";
		}
		StringBuilder sb = new StringBuilder();
		// For example, "1000,10|5000,30" gives two lines, one for 1000字以内 with price 10 and one
		// for 5000字以内 with price 30. Tiers without a comma are skipped.
		for (String tier : priceTable.split("\\|")) {
			String[] kv = tier.split(",");
			if (kv.length < 2) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(kv[0].trim()).append("字以内：").append(formatPrice(kv[1].trim())).append("元");
		}
		return sb.toString();
	}

	/**
	 * 按价格表 "字数,价格|字数,价格…" 计算 textLength 字的价格：取第一个容纳该字数的档位；
	 * 超过最高档时按最高档的整倍数计。只有一个数字时即为定价。
	 */
	public static int calcPayAmount(String priceTable, String textLength) {
		if (TextUtils.isEmpty(priceTable)) {
			return 0;
		}
		// An empty length counts as 0; a length that is not a number throws NumberFormatException
		// to the caller.
		int length = TextUtils.isEmpty(textLength) ? 0 : Integer.parseInt(textLength.trim());
		if (!priceTable.contains(",")) {
			// intValue drops the fraction, so a single price of "9.9" gives 9.
			return new BigDecimal(priceTable.trim()).intValue();
		}
		int lastLen = 0;
		int lastPrice = 0;
		for (String tier : priceTable.split("\\|")) {
			String[] kv = tier.split(",");
			if (kv.length < 2) {
				continue;
			}
			lastLen = Integer.parseInt(kv[0].trim());
			lastPrice = new BigDecimal(kv[1].trim()).intValue();
			// Tiers must be in ascending length; the first one at least as long as the text wins.
			// For example, with "1000,10|5000,30", 800 characters cost 10 and 3000 cost 30.
			if (length <= lastLen) {
				return lastPrice;
			}
		}
		// Guards the division below when no tier parsed (lastLen stays 0) or the last length is
		// not positive.
		if (lastLen <= 0) {
			return lastPrice;
		}
		// Beyond the last tier, the price is the last tier's price times the number of last-tier
		// blocks, rounded up. For example, 12000 characters with "1000,10|5000,30" give
		// ceil(12000/5000) = 3, so 3 × 30 = 90.
		return (int) Math.ceil((double) length / lastLen) * lastPrice;
	}

	/** 秒级时间戳按 pattern 格式化 */
	public static String formatTimestamp(String epochSeconds, String pattern) {
		// The input is in seconds, so it is multiplied by 1000 for Date; a non-numeric value
		// throws. Locale.CHINA fixes the language of names produced by the pattern.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(epochSeconds.trim()) * 1000L));
	}

	public static String formatTime(String epochSeconds, String pattern) {
		return formatTimestamp(epochSeconds, pattern);
	}

	public static float divideToFloat(String a, String b, int scale) {
		return TimeFormatter.divide(a, b, scale);
	}

	public static String multiplyDecimal(String a, String b, int scale) {
		// Exact BigDecimal arithmetic, then HALF_UP rounding; for example, "2.5" × "0.35" = 0.875,
		// which gives "0.88" at scale 2.
		return new BigDecimal(a.trim()).multiply(new BigDecimal(b.trim())).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	public static String subtractDecimal(String a, String b, int scale) {
		return new BigDecimal(a.trim()).subtract(new BigDecimal(b.trim())).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** 折扣：现价 / 原价 × 10 */
	public static String calculateDiscount(String price, String originalPrice, int scale) {
		BigDecimal original = new BigDecimal(originalPrice.trim());
		// A zero original price returns "10", which also avoids the ArithmeticException of
		// dividing by zero.
		if (original.signum() == 0) {
			return "10";
		}
		// For example, price 69 and original price 99 at scale 1: 690 / 99 = 6.969…, which rounds
		// to "7.0".
		return new BigDecimal(price.trim()).multiply(BigDecimal.TEN).divide(original, scale, RoundingMode.HALF_UP).toPlainString();
	}

	public static String truncateTo15(String text) {
		if (text == null) {
			return "";
		}
		return text.length() > 15 ? text.substring(0, 15) : text;
	}

	public static boolean isPhoneNumber(String phone) {
		// Exactly 11 digits starting with 1; spaces or a country prefix fail.
		return phone != null && phone.matches("^1\\d{10}$");
	}

	/** 不含表情等特殊字符 */
	public static boolean isValidName(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			// Characters outside the Basic Multilingual Plane, including most emoji, are stored as
			// surrogate pairs, so any surrogate rejects the text. Symbols inside the plane are
			// accepted.
			if (Character.isSurrogate(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// ---------- 订单、分享与客服 ----------

	/** 用本地记录补全订单（与 OrderDetailsActivity 相同）：行号、分享链接、标题、作品文件名；没有记录时不变 */
	public static void fillRealInfo(Activity activity, RealInfo realInfo) {
		if (realInfo == null) {
			return;
		}
		// queryById never returns null, so ID 0 marks a missing record.
		RealInfo stored = RealDatabase.getInstance(activity).queryById(realInfo.id);
		if (stored.ID != 0) {
			realInfo.ID = stored.ID;
			realInfo.shareUrl = stored.shareUrl;
			realInfo.title = stored.title;
			realInfo.mp3worksName = stored.mp3worksName;
		}
	}

	/** 请求中的公共信息 */
	public static com.alibaba.fastjson.JSONObject buildBaseInfo() {
		com.alibaba.fastjson.JSONObject base = new com.alibaba.fastjson.JSONObject();
		// userid comes from the current session. getDeviceId may generate and save an id on its
		// first call.
		base.put("userid", UserSession.getInstance().userId);
		base.put("deviceid", getDeviceId(app()));
		base.put("channel", getChannel());
		base.put("version", getAppVersion());
		base.put("versioncode", getVersionCode());
		base.put("brand", getBrand());
		base.put("model", Build.MODEL);
		base.put("os", "android");
		base.put("osversion", Build.VERSION.RELEASE);
		return base;
	}

	/** 以微信小程序卡片分享作品 */
	public static void shareMiniProgram(Activity activity, String path, String title, String iconUrl) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
		WXMiniProgramObject miniProgram = new WXMiniProgramObject();
		miniProgram.webpageUrl = "https://weixin.qq.com/";
		// The release type opens the published mini program; userName and path choose the program
		// and its page. webpageUrl is what clients that cannot open mini programs show instead.
		miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
		miniProgram.userName = RemoteConfig.getInstance().getMiniProgramUserName();
		miniProgram.path = path;
		WXMediaMessage message = new WXMediaMessage(miniProgram);
		message.title = title;
		message.description = "";
		Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_weixin_thumb_data);
		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG at quality 40 keeps the thumbnail small; if the resource does not decode, the
			// message is sent without a thumbnail.
			thumb.compress(Bitmap.CompressFormat.JPEG, 40, out);
			message.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = message;
		// WXSceneSession sends the card to a chat.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/** 打开在线客服 */
	public static void openCustomerService(int type, Activity activity) {
		ConsultSource source = new ConsultSource("", activity.getString(R.string.app_name), String.valueOf(type));
		Unicorn.openServiceActivity(activity, "在线客服", source);
	}

	// ---------- 文件与媒体 ----------

	/** 读取用 CryptoUtil 加密保存的文本并解密 */
	public static String readFileText(String path, String key) {
		return CryptoUtil.decrypt(FileUtil.readText(path), key);
	}

	public static void saveBitmap(Bitmap bitmap, String path) {
		try {
			// The stream is closed in finally even if compress throws; PNG ignores the quality
			// value.
			OutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 把图片存进系统相册（Pictures） */
	public static void saveBitmapToGallery(Bitmap bitmap, String name) {
		// name is the piece's path: the picture is kept there (previews read it) and added to the gallery
		try (OutputStream file = new java.io.FileOutputStream(name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(name).getName());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		// RELATIVE_PATH is set only on Android 10 (Q) and later, where the column exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
		}
		Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// A null uri means the media store added no entry, and nothing more is written.
		if (uri == null) {
			return;
		}
		try {
			OutputStream out = app().getContentResolver().openOutputStream(uri);
			if (out != null) {
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 视频写入媒体库用的字段；time 为毫秒时间，duration 为毫秒时长 */
	public static ContentValues buildVideoValues(Context context, File file, long time, long duration) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE, file.getName());
		values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		// DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED are in seconds, hence
		// the division.
		values.put(MediaStore.Video.Media.DATE_TAKEN, time);
		values.put(MediaStore.Video.Media.DATE_MODIFIED, time / 1000);
		values.put(MediaStore.Video.Media.DATE_ADDED, time / 1000);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
			// On Q and later, IS_PENDING 1 hides the entry from other apps until it is set back to
			// 0. Before Q the file's own path goes into DATA instead.
			values.put(MediaStore.Video.Media.IS_PENDING, 1);
		} else {
			values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
		}
		values.put(MediaStore.Video.Media.SIZE, file.length());
		values.put(MediaStore.Video.Media.DURATION, duration);
		return values;
	}

	/** API 29+：视频内容经媒体库返回的 uri 写入 */
	public static void writeToUri(Context context, File file, Uri uri) {
		try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
			// Streams the file's bytes into the media store entry; errors are printed and leave
			// the entry as it is.
			java.nio.file.Files.copy(file.toPath(), out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
