/*
 * Holds two process-wide thread pools built once in the static initializer: a fixed pool of 2 to 4
 * threads and a single-thread pool. Both take work through SynchronousQueues, so a task is handed
 * straight to a thread and never waits in a queue. When no thread can take a task, DiscardPolicy
 * drops it silently instead of throwing. The lazily created singleton exposes only the fixed pool,
 * through getExecutor.
 */
package com.priberio.decode.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static ThreadPoolManager instance;

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * cpuCount - 1 is clamped to the range [2, 4]. For example, 1 CPU gives 2, 4 CPUs give 3 and 8
     * CPUs give 4.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    private static final int maxPoolSize = corePoolSize;
    private static final ThreadFactory threadFactory = new PoolThreadFactory();
    /**
     * A SynchronousQueue stores nothing, and maxPoolSize equals corePoolSize. So a task submitted
     * while every thread is busy goes to the discard handler.
     */
    private static final BlockingQueue<Runnable> workQueue = new SynchronousQueue<Runnable>();
    private static final BlockingQueue<Runnable> singleWorkQueue = new SynchronousQueue<Runnable>();
    private static final RejectedExecutionHandler rejectedHandler = new ThreadPoolExecutor.DiscardPolicy();
    private static final ExecutorService executor;
    private static final ExecutorService singleExecutor;

    static {
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 0, TimeUnit.MILLISECONDS,
                workQueue, threadFactory, rejectedHandler);
        // Core threads stay alive while idle, so the zero keep-alive never shrinks the pool.
        threadPool.allowCoreThreadTimeOut(false);
        executor = threadPool;

        ThreadPoolExecutor singleThreadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                singleWorkQueue, rejectedHandler);
        singleThreadPool.allowCoreThreadTimeOut(false);
        singleExecutor = singleThreadPool;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (null == instance) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
