package com.my.peiyine.cloud.file;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 有界线程池（单例模式）
 * <p>
 * 提供应用级别的线程池管理，用于执行异步任务。
 * 使用单例模式确保整个应用共享同一个线程池实例。
 * <p>
 * 线程池配置：
 * <ul>
 * <li>核心线程数：CPU 核心数 * 2</li>
 * <li>最大线程数：CPU 核心数 * 10</li>
 * <li>线程空闲时间：60 秒</li>
 * <li>任务队列大小：1000</li>
 * <li>拒绝策略：AbortPolicy（抛出异常）</li>
 * </ul>
 */
public final class BoundedThreadPool extends ThreadPoolExecutor {

    /** 单例持有者 */
    private static class Holder {
        /**
         * JVM class initialization builds this lazily on the first getInstance() call and exactly
         * once, even across threads.
         */
        private static final BoundedThreadPool INSTANCE = new BoundedThreadPool();
    }

    /**
     * 获取线程池单例实例
     * @return 线程池实例
     */
    public static BoundedThreadPool getInstance() {
        return Holder.INSTANCE;
    }

    private BoundedThreadPool() {
        // Extra threads beyond the core count start only once 1000 tasks are queued. Example: 4
        // processors give 8 core and 40 maximum threads. Beyond that, execute() throws
        // RejectedExecutionException.
        super(Runtime.getRuntime().availableProcessors() * 2,
                Runtime.getRuntime().availableProcessors() * 10,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(1000),
                new AbortPolicy());
    }
}
