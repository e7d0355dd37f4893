/*
 * Holds one shared ThreadPoolExecutor, built when the class loads, that execute hands tasks to;
 * executeCached instead runs a task on a cached pool created for that call.
 */
package com.zaltator.secondary.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Description:线程池管理类
 */
public class ThreadPoolManager {


    private static ThreadPoolManager instance = new ThreadPoolManager();

    private ThreadPoolManager() {
        // Core size is processors × 2 + 1, so 4 processors give 9 core threads.
        int poolSize = computePoolSize();
        // The deque has no capacity bound, so tasks beyond the core threads wait in it; the
        // 2-second keep-alive applies to threads above the core count.
        executor = new ThreadPoolExecutor(poolSize, /*核心线程数量*/
                256, /*线程池最大容量*/
                2, /*超时时长*/
                TimeUnit.SECONDS, /*时间单位*/
                new LinkedBlockingDeque<Runnable>(),
                Executors.defaultThreadFactory());
    }


    private ThreadPoolExecutor executor;

    /**
     * 执行线程
     */

    public static void executeCached(Runnable runnable) {
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(runnable);
    }

    public static void execute(Runnable runnable) {
        // Null tasks are dropped quietly rather than passed to the executor, which throws on null.
        if (runnable == null) return;
        if (instance == null) return;
        if (instance.executor == null) return;
        instance.executor.execute(runnable);
    }

    private int computePoolSize() {
        return Runtime.getRuntime().availableProcessors() * 2 + 1;
    }


}
