/*
 * Starts the third-party SDKs at most once. init marks preparation done if prepare was skipped,
 * sets up FileDownloader with the application, and only then sets initialized.
 */
package com.my.peiyine.sdk;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

import SharedPrefs.LogUtils.DebugLog.DebugLogger;

/**
 * 第三方 SDK 的启动：prepare 在 attachBaseContext 之前运行（只做不需要上下文的准备），
 * init 在用户同意隐私协议后由 initServices 调用，只初始化一次。
 */
public class SdkLoader {

    private static volatile boolean prepared;
    private static volatile boolean initialized;

    public static void prepare() {
        prepared = true;
    }

    public static synchronized void init(Application application) {
        // A null application returns without setting initialized, so a later call that passes a
        // real one still runs the setup.
        if (initialized || application == null) {
            return;
        }
        if (!prepared) {
            prepare();
        }
        // 下载 SDK：背景音乐、音效和合成结果的下载都经过它
        FileDownloader.setup(application);
        initialized = true;
        DebugLogger.log("SdkLoader init");
    }
}
