/*
 * Two main-thread checks: one only logs an exception report when called on the main thread, the
 * other throws IllegalArgumentException there. Threads without a looper pass the second check.
 */
package com.eltetix.videobox.util;

import android.os.Looper;

import com.eltetix.x.common.log.DebugLog;

public final class ThreadGuard {
    public static void reportIfMainThread(String msg) {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            return;
        }
        DebugLog.logException(new Exception("MainThreadError: " + msg));
    }

    public static void assertNotMainThread() {
        boolean uiThread = Looper.myLooper() == Looper.getMainLooper();
        if (uiThread) {
            throw new IllegalArgumentException("You can not call this method on main thread");
        }
    }
}
