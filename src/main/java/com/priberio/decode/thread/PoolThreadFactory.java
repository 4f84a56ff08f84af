/*
 * Creates each thread with the runnable and a numbered name, nothing else set.
 */
package com.priberio.decode.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the decode pool's threads.
 */
class PoolThreadFactory implements ThreadFactory {

    /**
     * Atomic, so threads made at once get distinct numbers; the first is priberio-decode-1.
     */
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "priberio-decode-" + count.incrementAndGet());
    }
}
