/*
 * Singleton that reads external storage figures into two fields, first on a pool thread at
 * creation and again on each syncTime call. It then posts a runnable to the main thread 800 ms
 * later, replacing any pending one.
 */
package com.eltetix.videobox.util;

import android.os.Handler;
import android.os.Looper;

import com.eltetix.app.common.util.StorageUtils;
import com.eltetix.x.common.executor.ThreadPools;

import java.lang.ref.WeakReference;

public final class TimeSyncManager {
    private static final TimeSyncManager instance = new TimeSyncManager();
    private Handler handler;
    private Runnable refreshTask;
    private long serverTime;
    private long timeOffset;

    /**
     * Weakly held, so the delayed runnable does not keep its target alive; the runnable returns
     * early when it is unset or collected.
     */
    private WeakReference<Object> weakTarget;

    private TimeSyncManager() {
        handler = new Handler(Looper.getMainLooper());
        refreshTask = new Runnable() {
            @Override
            public final void run() {
                if (TimeSyncManager.this.weakTarget == null || TimeSyncManager.this.weakTarget.get() == null) {
                    return;
                }
                TimeSyncManager.this.weakTarget.get();
            }
        };
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                TimeSyncManager.this.syncTime();
            }
        });
    }

    public static TimeSyncManager getInstance() {
        return instance;
    }

    public final void syncTime() {
        String path = StorageUtils.getExternalStoragePath();
        serverTime = StorageUtils.getAvailableBytes(path);
        long total = StorageUtils.getTotalBytes(path);
        // Stores used bytes: 64 GB total with 20 GB free gives 44 GB, and a non-positive total
        // gives 0.
        timeOffset = total > 0 ? total - StorageUtils.getAvailableBytes(path) : 0L;
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 800L);
    }
}
