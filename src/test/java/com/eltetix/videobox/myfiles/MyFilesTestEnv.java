package com.eltetix.videobox.myfiles;

import android.app.Application;
import android.os.Looper;

import com.eltetix.common.TestDb;
import com.eltetix.videobox.myfiles.download.task.DownloadManager;
import com.eltetix.videobox.settings.TestEnv;


import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the running Application with an empty database; the engine emptied; waiting with the main looper running. */
public final class MyFilesTestEnv {
    private MyFilesTestEnv() {
    }

    public static Application init() throws Exception {
        Application app = TestEnv.init();
        TestDb.reset();
        return app;
    }

    /**
     * Deletes every task through the engine, as the Downloads tab's delete does, and tells its
     * listener, so the next test of this class (same process, same engine) starts with none.
     */
    public static void clearDownloads() throws Exception {
        DownloadManager mgr = DownloadManager.DownloadManagerHolder.instance;
        mgr.markForDeletion(mgr.getTasks());
        CountDownLatch deleted = new CountDownLatch(1);
        mgr.workerHandler.post(deleted::countDown);
        if (!deleted.await(10, TimeUnit.SECONDS) || !mgr.getTasks().isEmpty()) {
            throw new AssertionError("tasks not deleted");
        }
        mgr.scheduleNotify();
    }

    /**
     * Runs the main looper until the condition holds or the time is up. The fake clock moves along
     * with real time, so delayed posts of the app's worker threads come due.
     */
    public static boolean await(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
