/*
 * Runs background tasks one at a time, in submission order, on a single worker thread created on
 * first use; requestPermission runs its task the same way.
 */
package com.my.ocr.ui.camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 识别相关的后台任务：在单独的线程池里执行。
 * 识别只读写应用自己的文件，不需要另外的权限，requestPermission 直接在线程池里执行任务。
 */
public class CameraPermissionHelper {
    private static ExecutorService executor;

    /**
     * synchronized so that concurrent first calls create only one executor, which is never shut
     * down.
     */
    public static synchronized void execute(Runnable runnable) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(runnable);
    }

    public static void requestPermission(Runnable runnable) {
        execute(runnable);
    }
}
