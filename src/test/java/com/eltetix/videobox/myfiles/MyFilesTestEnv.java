package com.eltetix.videobox.myfiles;

import android.app.Application;
import android.os.Looper;

import com.eltetix.common.TestDb;
import com.eltetix.videobox.myfiles.download.task.DownloadManager;
import com.eltetix.videobox.settings.TestEnv;


import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test support: app context holders and a fresh database for this test; waiting with the main looper running. */
public final class MyFilesTestEnv {
    private MyFilesTestEnv() {
    }

    public static Application init() throws Exception {
        Application app = TestEnv.init();
        TestDb.reset();
        return app;
    }

    /** A new download manager (with its own thread) in the holder, as after an app start. */
    public static DownloadManager newDownloadManager() throws Exception {
        Constructor<DownloadManager> c = DownloadManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        DownloadManager m = c.newInstance();
        DownloadManager.DownloadManagerHolder.instance = m;
        return m;
    }

    /** Stops a test's manager and leaves a working one for whatever runs next. */
    public static void endDownloadManager(DownloadManager m) throws Exception {
        m.workerHandler.getLooper().quit();
        newDownloadManager();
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
