/*
 * Holds process-wide static executors and a Handler bound to the main looper for posting work back
 * to the UI thread. The general pool is a fixed set of eight workers. File processing, file
 * scanning, database reads and database writes each get their own single-thread executor. A
 * single-thread executor runs its tasks one at a time in submission order, so tasks sent to the
 * same one never overlap. Reads and writes use different executors, so a read can run while a
 * write is in progress.
 */
package com.eltetix.x.common.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public abstract class ThreadPools {

    /**
     * Threads are named XLPool-thread-1 through XLPool-thread-8; tasks beyond eight wait in the
     * pool's queue.
     */
    private static ExecutorService  executor     = Executors.newFixedThreadPool(8, new NamedThreadFactory("XLPool"));
    private static Handler          mainHandler  = new Handler(Looper.getMainLooper());

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static void execute(Runnable command) {
        executor.execute(command);
    }

    public static void postToMain(Runnable r) {
        mainHandler.post(r);
    }

    public static void postToMainDelayed(Runnable r) {
        // The delay is fixed at 500 ms, and callers cannot choose another.
        mainHandler.postDelayed(r, 500);
    }

    /**
     * As a nested static class, its executor is created only when this class is first used, not
     * when ThreadPools loads.
     */
    public static final class FileProcessExecutor {
        private static ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("XLPool-FileProcess"));

        public static void execute(Runnable command) {
            executor.execute(command);
        }
    }

    public static final class FileScanExecutor {
        private static ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("XLPool-FileScan"));

        public static void execute(Runnable command) {
            executor.execute(command);
        }
    }

    public static abstract class DbExecutors {

        private static ExecutorService  writeExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("XLPool-DBWrite"));
        private static ExecutorService  readExecutor  = Executors.newSingleThreadExecutor(new NamedThreadFactory("XLPool-DBRead"));

        public static void executeRead(Runnable command) {
            readExecutor.execute(command);
        }

        public static void executeWrite(Runnable command) {
            writeExecutor.execute(command);
        }
    }
}
