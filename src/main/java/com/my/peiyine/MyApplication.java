/*
 * Sets up process-wide state for the app and tracks whether any activity is visible. onCreate
 * stores the static instance and sets up logging, toasts, networking, crypto info and the bundled
 * subtitle font. initServices must run after onCreate, because it relies on getInstance(); it
 * configures the third-party SDKs and registers this object for activity lifecycle callbacks.
 * initSdks registers the service config and waits for an OAID callback, which stores the OAID,
 * derives the device id and starts initAnalytics. initUmeng runs first-run file and preference
 * setup only once storage permission is granted.
 */
package com.my.peiyine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import com.arthenica.mobileffmpeg.Config;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.Toaster;
import com.mingyang.common.SessionManager;
import com.mingyang.common.config.ServiceConfig;
import com.mingyang.common.utils.FileNames;
import com.mingyang.common.utils.TimeUtils;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.mingyang.jni.curl.utils.Misc;
import com.my.peiyine.bl.bizinterface.BizNetWrapper;
import com.my.peiyine.bl.bizinterface.UpdateRequest;
import com.my.peiyine.bl.bizinterface.model.PersonalInfo;
import com.my.peiyine.bl.bizinterface.model.SubtitleFont;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.bl.tts.SynthesizerManage;
import com.my.peiyine.common.account.ImConfig;
import com.my.peiyine.coinpay.callback.UserManager;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.pay.wxpay.EventPoster;
import com.my.peiyine.common.file.ChatEvent;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.CountdownHelper;
import com.my.peiyine.cloud.file.DeviceIdHolder;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.common.file.HashUtils;
import com.my.peiyine.common.file.ImageLoader;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.personal.PersonalInfoStore;
import com.my.peiyine.pay.AdReporter;
import com.my.peiyine.report.PackageNameResolver;
import com.my.peiyine.AvatarHelper;
import com.my.peiyine.sdk.SdkLoader;
import com.my.peiyine.action.HandlerHelper;
import com.my.peiyine.action.Dispatchable;
import com.my.peiyine.support.ToastStyle;
import com.my.peiyine.support.ToastStyleImpl;
import com.my.peiyine.ui.main.SplashActivity;
import com.my.utils.strings.StringUtil;
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.event.EventProcessFactory;
import com.qiyukf.unicorn.api.event.SDKEvents;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kit.store.prefs.PayProviderHolder;
import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import com.snowplowanalytics.snowplow.Snowplow;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;
import me.jessyan.autosize.AutoSize;
import tech.oom.idealrecorder.IdealRecorder;

/**
 * Implements Dispatchable so it can schedule its own delayed retries, such as in initAnalytics,
 * through HandlerHelper.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, Dispatchable {

    /**
     * Assigned at the start of onCreate; getInstance() returns null before that.
     */
    private static MyApplication instance;
    private CountdownHelper trackerHelper;
    /**
     * Raised from outside through setFromBackground and consumed once by the next
     * onActivityStarted.
     */
    private boolean fromBackground = false;
    /**
     * Set to true by ExpireTask on the Timer thread once the app has stayed in the background for
     * the configured delay.
     */
    private boolean timerExpired;
    /**
     * A cancelled Timer cannot schedule again, so it is nulled on each activity start and
     * recreated lazily when the last activity stops.
     */
    private Timer timer = new Timer();
    /**
     * Counts started activities that have not yet stopped, so a value above zero means at least
     * one activity is visible.
     */
    private int activityCount = 0;
    /**
     * Guards the one-time setup in initUmeng and is set only after that setup finishes; volatile
     * makes the flag visible across threads.
     */
    private static volatile boolean initialized;
    /**
     * Null until an OAID callback with a non-empty value reaches savePersonalInfo, which fills it.
     */
    private static String deviceId;
    /**
     * Created in onCreate; savePersonalInfo later pushes the OAID-derived device id into it.
     */
    CryptographicUtils cryptoUtils;
    /**
     * Written by the OAID callback and read at call time by the conversion tracker's OAID
     * callback.
     */
    private static String oaid;
    /**
     * Caps the number of times initAnalytics reschedules itself while the Android ID is still
     * empty.
     */
    int initRetryCount = 0;

    public static String getAppDeviceId() {
        return deviceId;
    }

    /**
     * The event factory returns a ChatEvent only for event type 5 and null for every other type.
     */
    private YSFOptions createUnicornOptions() {
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();

        SDKEvents sdkEvents = new SDKEvents();
        EventProcessFactory factory = new EventProcessFactory() {
            @Override
            public UnicornEventBase eventOf(int eventType) {
                if (eventType == 5) {
                    return new ChatEvent(MyApplication.getInstance());
                }
                return null;
            }
        };
        sdkEvents.eventProcessFactory = factory;
        options.sdkEvents = sdkEvents;

        return options;
    }

    /**
     * If the Android ID is empty, the method reposts itself one second later, up to 10 times.
     * After the 10th retry it continues even with an empty id. Example: calls with count 0 through
     * 9 each reschedule, so the 11th call proceeds roughly ten seconds after the first.
     */
    private void initAnalytics() {

        DebugLogger.log("initAppConvert" + Thread.currentThread().getName());
        String deviceId = DeviceIdHolder.getAndroidId();
        if (StringUtil.isEmpty(deviceId)) {
            if (initRetryCount<10){
                initRetryCount++;
                postDelayed(this::initAnalytics, 1000);
                return;
            }
        }
        // Services receive the device id even when it is empty, but the hashed secret is set only
        // when the id has text.
        post(() -> {
            try {
                SessionManager.getInstance().services().setDeviceId(deviceId);
                if (StringUtil.hasText(deviceId)) {
                    String token = HashUtils.encode(deviceId);
                    SessionManager.getInstance().services().setSecret(token);
                }
                if (Snowplow.getTracker("appTracker") != null) {
                    Snowplow.getTracker("appTracker").setAppId(FileNames.encode(SessionManager.getInstance().services()));

                } else {
                    DebugLogger.error("Snowplow.getTracker(AppConfig.APP_TRACKER) is null");
                }
                AvatarHelper.save(deviceId);
            } catch (Exception e) {
                // Any failure is rethrown unchecked from inside the posted runnable, so the
                // conversion tracker below is never configured.
                throw new RuntimeException(e);
            }

            // The tracker gets its flags and two value callbacks, then is handed to the SDK entry
            // point together with the application.
            com.bytedance.ads.convert.u5a61u9509u7aa6.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823 converTracker = new com.bytedance.ads.convert.u5a61u9509u7aa6.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823();
            converTracker.孎鉆衚攏藽讶(true);
            converTracker.塱悀郩勵壈暠桕刴沵丞(false);
            converTracker.虀護肥箴悽(true);
            converTracker.焅訖醅嵿篧倜禮(true);
            converTracker.玃軁快珙啧鑜牆畢(() -> {
                // Reads the static oaid when the SDK calls back, so a later OAID callback is
                // reflected here.
                DebugLogger.log("setCustomOaidCallback oaid = " + oaid);
                return oaid;
            });

            // Supplies the Android ID to the conversion SDK
            converTracker.耴鱕(() -> {
                // Returns the deviceId captured when this initAnalytics call ran, not a fresh
                // lookup.
                DebugLogger.log("setCustomAndroidIDCallback Utils.getAndroidId() = " + deviceId);
                return deviceId;
            });
            com.bytedance.ads.convert.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823.棞佹掰檅嬚挋戸澀景鑯琿.溌錌婳儷藔堫滷鯺钠繰霐冔(MyApplication.getInstance(), converTracker);


        });

    }

    /**
     * Runs the update check. Only on success is the passed value stored with setIsToday; initUmeng
     * passes today's date, so a failure leaves the old date and the daily reset repeats on the
     * next launch.
     */
    private static void loadUserData(String deviceId) {
        new UpdateRequest(MyApplication.getInstance()).check(new UpdateRequest.Callback() {
            @Override
            public void onSuccess(String message) {
                SettingsStore.getInstance().setIsToday(deviceId);
            }

            @Override
            public void onFailed(String errorMsg) {

            }
        });
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Appends one record to the list stored under PersonalInfoStore.deviceId and saves it back.
     * The record holds a formatted time, the OAID and a millisecond timestamp. A non-empty OAID
     * then becomes the device id: one longer than 50 characters is hashed, so a 64-character OAID
     * is hashed while a 36-character one is used as is.
     */
    private void savePersonalInfo() {
        List<PersonalInfo> personalInfos = PersonalInfoStore.getInstance().load(PersonalInfoStore.deviceId);
        PersonalInfo personalInfo = new PersonalInfo();
        // Seconds, not milliseconds, are passed to TimeUtils.format, while timestamp below keeps
        // milliseconds.
        long time = System.currentTimeMillis() / 1000;
        personalInfo.time = TimeUtils.format(time + "", "yyyy年MM月dd日  HH:mm:ss");
        personalInfo.content = oaid;
        personalInfo.timestamp = System.currentTimeMillis() + "";
        personalInfos.add(personalInfo);
        PersonalInfoStore.getInstance().save(PersonalInfoStore.deviceId, personalInfos);
        if (!StringUtil.isEmpty(oaid)) {
            if (oaid.length() > 50) {
                deviceId = HashUtils.encode(oaid);
            } else {
                deviceId = oaid;
            }
            cryptoUtils.setDeviceId(deviceId);
        }
    }

    private void initSdks() {
        // AppConfig must be initialised before its fields are read into the config below.
        AppConfig.getInstance().init();
        ServiceConfig serviceConfig = new ServiceConfig();
        serviceConfig.setAppId(AppConfig.getInstance().appId);
        serviceConfig.setChannel(DeviceIdHolder.deviceIdCache);
        serviceConfig.setUserId(UserSession.getInstance().userId);
        UserSession.getInstance();
        serviceConfig.setSid(UserSession.sid);
        serviceConfig.setAppVersion(AppConfig.getInstance().appVersion);
        serviceConfig.setCdnFlag(AppConfig.getInstance().appCode);
        serviceConfig.setAdFlag(AppConfig.getInstance().appFlavor);
        serviceConfig.setAiFlag(AppConfig.getInstance().appName);
        serviceConfig.setTokenFlag(AppConfig.getInstance().appSecret);
        serviceConfig.setMode("wifi");
        serviceConfig.setPlatform("peiyine");
        serviceConfig.setWxFlag(AppConfig.getInstance().appChannel);
        serviceConfig.setPcFlag("");
        serviceConfig.setOtherFlag("");
        serviceConfig.setSmallFlag("");
        serviceConfig.setMark(false);
        // The package name is resolved once and cached in DeviceIdHolder. A failure is only logged
        // and leaves the package unset in the config.
        try {
            if (StringUtil.isEmpty(DeviceIdHolder.packageName)) {
                DeviceIdHolder.packageName = PackageNameResolver.resolve("com.my.peiyine");
            }
            serviceConfig.setPackage(DeviceIdHolder.packageName);
        } catch (Exception e) {
            DebugLogger.log(e.getMessage());
        }
        serviceConfig.setRootPath(RemoteConfig.getInstance().getRootPath());
        SessionManager.getInstance().register("peiyine", serviceConfig);
        // Saves personal info only for a non-empty OAID, but always starts analytics and the
        // "appTracker" timer, even when the OAID is empty.
        SessionManager.getInstance().setOaidCallback(MyApplication.this, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String s) {
                oaid = s;
                DeviceIdHolder.oaid = oaid;
                DebugLogger.log("oaid:: " + s);
                if (!StringUtil.isEmpty(s)) {
                    savePersonalInfo();
                }
                initAnalytics();
                SessionManager.getInstance().startTimer("appTracker", false);
            }
        });
        // These values are written to the config object after it has been registered above.
        serviceConfig.setDeviceId(DeviceIdHolder.getAndroidId());
        serviceConfig.setSecret(HashUtils.encode(DeviceIdHolder.getAndroidId()));
    }

    @Override
    protected void attachBaseContext(Context base) {
        try {
            // Runs before super.attachBaseContext. A failure is printed and startup continues.
            SdkLoader.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.attachBaseContext(base);
        // MultiDex.install needs the base context, so it must follow super.attachBaseContext.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Paired with the unregister in onActivityDestroyed; restartApp clears every entry.
        SessionHolder.getInstance().register(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        // Cancelling the pending ExpireTask means that returning before the delay ends leaves
        // timerExpired unchanged.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        // Clears the month text in RemoteConfig once per return from the background, then lowers
        // the flag.
        if (fromBackground) {
            RemoteConfig.getInstance().setSVipTextNumMonth(null);
            fromBackground = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        // Android starts the next activity before stopping the previous one, so switching from A
        // to B goes 1, 2, 1 and never schedules the timer. Only leaving the app brings the count
        // to zero.
        if (activityCount == 0) {
            if (null == timer) {
                timer = new Timer();
            }
            // The delay from RemoteConfig is in milliseconds; Timer.schedule throws if the delay
            // is negative.
            timer.schedule(new ExpireTask(), RemoteConfig.getInstance().getTakePictureFreeTime());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SessionHolder.getInstance().unregister(activity);

    }

    /**
     * Runs on the Timer's background thread, not the main thread.
     */
    class ExpireTask extends TimerTask {
        @Override
        public void run() {
            timerExpired = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because later calls in this method and elsewhere resolve the
        // application through getInstance().
        instance = this;

        DebugLogger.init(false, "KLog");

        Toaster.init(this,new ToastStyle());
        Toaster.setDebugMode(false);
        Toaster.setInterceptor(new ToastStyleImpl());
        DeviceIdHolder.deviceIdCache = CommonUtils.getChannel();
        BizNetWrapper.INSTANCE.init(this);

        cryptoUtils = new CryptographicUtils();
        String deviceId = "";
        // The user id is passed to the crypto info only when external storage permission is
        // already granted; otherwise an empty string is used.
        if (XXPermissions.isGranted(MyApplication.this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            deviceId = UserSession.getInstance().userId;
        }
        cryptoUtils.initAppinfo("1", "baidu", "1", deviceId, this);

        // The stored value comes back as Object and is cast to int, with 0 as the default on first
        // run.
        int oldVersionCode = (int) PrefsHelper.get(this, "version", 0);
        int versionCode = CommonUtils.getVersionCode();
        // When the stored version is lower than the installed one, the agree_permission flag is
        // reset to false.
        if (oldVersionCode < versionCode) {
            PrefsHelper.put(this, "agree_permission", false);
        }
        //字体注册
       SubtitleFont fontInfo=new SubtitleFont(R.raw.font,"font2","font2");
        List<SubtitleFont>list = new ArrayList<SubtitleFont>();
        list.add(fontInfo);
        registerFonts(this,list);

    }

    /**
     * The CountdownHelper is created only on the first call, so later countNum and totalTime
     * values are ignored. The countdown restarts every call with the new listener and prefix.
     */
    public void initTracker(long countNum, long totalTime, String strPrefix, CountdownHelper.CountdownListener listener) {

        if (null == trackerHelper) {
            trackerHelper = new CountdownHelper(countNum, totalTime);

        }
        trackerHelper.startPhoneCountdown(listener, strPrefix);
    }


    /**
     * Order matters: Umeng pre-init comes before initUmeng, and initSdks registers the session
     * services that the null check below relies on. A missing service or any exception from
     * AvatarHelper.init routes to exitApp.
     */
    public void initServices() {

        PayProviderHolder.getInstance().init(this);

        SdkLoader.init(this);
        AutoSize.checkAndInit(this);

        Unicorn.config(this, "YOUR_QIYU_APP_KEY", createUnicornOptions(),
                new ImageLoader(this));
        StrictMode.VmPolicy.Builder alarmBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(alarmBuilder.build());
        alarmBuilder.detectFileUriExposure();
        CommonUtils.initRefreshLayout();
        //注册一个监听Activity生命周期（onCreate、onResume、onStop、onDestroy等）的接口

        registerActivityLifecycleCallbacks(MyApplication.this);
        IdealRecorder.getInstance().init(MyApplication.getInstance());

        // Umeng requires preInit before init, which initUmeng performs next.
        UMConfigure.preInit(MyApplication.getInstance(), "YOUR_UMENG_APP_KEY", DeviceIdHolder.deviceIdCache);
      initUmeng();

        initSdks();
        try {
            if (SessionManager.getInstance().services()==null){
                MyApplication.getInstance().exitApp();
            }
            AvatarHelper.init(this, false);
        }catch (Exception e){
            MyApplication.getInstance().exitApp();
        }

    }

    //软重启
    public void restartApp() {
        // Clears all tracked activities and launches the splash screen in a new task, which is
        // required when starting from a non-activity context. It then kills the process, with
        // System.exit as a fallback.
        try {
            SessionHolder.getInstance().clear();
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exitApp() {

    }

    /**
     * The SDK block is guarded by Umeng's own init status. The file and preference setup needs
     * storage permission: without it, initialized stays false and the setup is attempted again on
     * the next call.
     */
    public void initUmeng() {
        if (!UMConfigure.getInitStatus()) {
            UMConfigure.enableImsiCollection(false);
            UMConfigure.enableImeiCollection(false);
            UMConfigure.enableIccidCollection(false);

            Tencent.setIsPermissionGranted(true);
            UMConfigure.submitPolicyGrantResult(getInstance(), true);
            UMConfigure.init(getInstance(), "YOUR_UMENG_APP_KEY", DeviceIdHolder.deviceIdCache, UMConfigure.DEVICE_TYPE_PHONE, "");

            // 微信的key
            PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
            PlatformConfig.setWXFileProvider("com.my.peiyine.fileprovider");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            PlatformConfig.setQQFileProvider("com.my.peiyine.fileprovider");
        }

        if (!initialized) {
            if (XXPermissions.isGranted(getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                Misc.copyCertFile(this);
                AppConfig.getInstance().init();
                CommonUtils.createAppDirs();
                // The register report is sent once per install; the persisted requestActive flag
                // stops repeats.
                if (!(boolean) PrefsHelper.get(getInstance(), "requestActive", false)) {
                    AdReporter.getInstance().reportRegister(this);
                    PrefsHelper.put(getInstance(), "requestActive", true);
                }

                // If the root directory cannot be ensured, reset_data is set and apiVersion is set
                // to 4.
                if (!FileUtil.ensureDir(StoragePaths.rootPath())) {
                    PrefsHelper.put(getInstance(), "reset_data", true);
                    PrefsHelper.put(getInstance(), "apiVersion", Integer.parseInt("4"));
                }

                FileUtil.copyRaw(getInstance(), R.raw.diamond, "diamond.mp3", StoragePaths.musicDirPath());
                FileUtil.copyRaw(getInstance(), R.raw.samplebgm, "samplebgm.mp3", StoragePaths.musicDirPath());
                UserSession.getInstance();
                String cacheDeviceId = (String) PrefsHelper.get(getInstance(), "device_id", "");
                FileUtil.copyFileToDir(StoragePaths.randomDeviceIdFilePath(), cacheDeviceId, false);

                String model = "";
                // A logged-in user's stored device id takes priority over the locally computed
                // one, and an empty result falls back to "1".
                if (UserSession.getInstance().isLoggedIn()) {
                    model = UserSession.getInstance().deviceId;
                } else {
                    model = CommonUtils.getDeviceId(this);
                }


                CryptographicUtils cryptoUtils = new CryptographicUtils();
                if (StringUtil.isEmpty(model)) {
                    model = "1";
                }
                String appId = AppConfig.getInstance().appKey;
                String appKey = AppConfig.getInstance().appSecret;
                String deviceId = UserSession.getInstance().userId;
                Context ctx = getInstance();
                cryptoUtils.initAppinfo(model, appId, appKey, deviceId, ctx);

                ImConfig.init(getInstance()).load();
                UserManager.getInstance().onRefresh("");
                //每日开启APP刷新数据
                String recordTemp = SettingsStore.getInstance().getIsToday();
                String todayTemp = CommonUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd");
                DebugLogger.log("recordTemp = " + recordTemp + " ;todayTemp = " + todayTemp);
                if (!todayTemp.equals(recordTemp)) {
                    PrefsHelper.put(getInstance(), "SignStatus", false);
                    PrefsHelper.put(getInstance(), "ShowCoupou", false);
                    loadUserData(todayTemp);
                    PrefsHelper.put(getInstance(), "RemoveWatermark", 0);
                    PrefsHelper.put(getInstance(), "CopyExtraction", 0);
                }
                CommonUtils.generateDelayAudio(60);
                EventPoster.forContext(getInstance()).post("", null);
                // Set last, so an exception earlier in the block leaves it false and the whole
                // setup runs again on the next call.
                initialized = true;
            }
            // Runs on every call where initialized was false at entry, including the call that
            // just completed the setup.
            if (RemoteConfig.getInstance().isYZSEnableNew()) {
                PrefsHelper.put(getInstance(), "isShowYZS", true);
                if (RemoteConfig.getInstance().getDefaultFlag() == 1) {
                     SynthesizerManage.instance(getInstance());
                }
            } else {
                PrefsHelper.put(getInstance(), "isShowYZS", false);
            }
        }
    }

    /**
     * Returns 0 when initTracker has never been called.
     */
    public long getStatValue(String userId) {
        if (null != trackerHelper) {

            return trackerHelper.getRemainingTime(userId);
        }
        return 0;
    }

    public void setFromBackground(boolean fromBackground) {
        this.fromBackground = fromBackground;
    }

    public boolean isInForeground() {
        return activityCount > 0;
    }

    /**
     * Only detaches the listener; the countdown and its remaining time are kept.
     */
    public void flushEvents() {
        if (null != trackerHelper) {
            trackerHelper.setListener(null);
        }
    }

    /**
     * Copies each valid font's raw resource into the cache directory, named by the font name, and
     * maps that name to its display title. It then points FFmpeg's font directory at the cache.
     * Entries that are null or have an empty name or title are skipped. Any exception aborts the
     * rest, including the directory setup, and is only logged.
     */
    public void registerFonts(Context context, List<SubtitleFont> fontInfos) {
        try {
            // key 是字体名称，value 是字体在 App 中显示名称
            HashMap<String, String> fontMap = new HashMap<>();
            int fontsSize = fontInfos.size();
            for (int i = 0; i < fontsSize; ++i) {
                SubtitleFont fontInfo = fontInfos.get(i);
                if (fontInfo == null || TextUtils.isEmpty(fontInfo.getFontName()) || TextUtils.isEmpty(fontInfo.getFontTitle())) {
                    continue;
                }
                File fontFile = new File(context.getCacheDir(), fontInfo.getFontName());
                FileUtil.copyRawToFile(context.getResources(), fontInfo.getTtfRawId(), fontFile);

                fontMap.put(fontInfo.getFontName(), fontInfo.getFontTitle());
            }
            Config.setFontDirectory(context, context.getCacheDir().getAbsolutePath(), fontMap);
        } catch (Exception e) {
            DebugLogger.error("registerFonts: exception:" + e);
        }

    }

    /**
     * These Dispatchable methods delegate to HandlerHelper with this object as the key, so
     * removeCallbacks drops everything posted through them.
     */
    @Override
    public boolean post(Runnable runnable) {
        return HandlerHelper.post(this, runnable);
    }

    @Override
    public boolean postAtTime(Runnable runnable, long uptimeMillis) {
        return HandlerHelper.postAtTime(this, runnable, uptimeMillis);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return HandlerHelper.postDelayed(this, runnable, delayMillis);
    }

    @Override
    public void removeCallbacks() {
        HandlerHelper.removeCallbacks(this);
    }

}
