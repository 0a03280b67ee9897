/*
 * Wraps the JDK default thread factory and renames each thread it creates to
 * "<prefix>-thread-<n>". The number n counts up from 1 for each factory instance. The counter is
 * updated under the factory's own monitor, so threads created at the same time never get the same
 * number.
 */
package com.eltetix.x.common.executor;

import android.support.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 带名称的线程工厂
 */
public final class NamedThreadFactory implements ThreadFactory {

    /**
     * Incremented before it is used, so the first thread gets suffix 1, the second gets suffix 2,
     * and so on.
     */
    private int                     threadCount    = 0;

    private String                     namePrefix;

    private ThreadFactory           defaultFactory;

    public NamedThreadFactory(String threadPoolName) {
        namePrefix = threadPoolName;
        defaultFactory = Executors.defaultThreadFactory();
    }

    @Override
    public final Thread newThread(@NonNull Runnable r) {
        Thread thread = defaultFactory.newThread(r);
        if (thread != null) {
            synchronized (this) {
                threadCount++;
                thread.setName(namePrefix + "-thread-" + threadCount);
            }
        }
        return thread;
    }
}
