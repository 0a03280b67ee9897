/*
 * Forwards download events to a delegate reporter. For song resources, it also marks the task as
 * clicked, first in a shared in-memory LRU cache and then, queued on the database write executor,
 * as a stored record. The single instance is created lazily and registers itself with the app
 * globals when it is built.
 */
package com.eltetix.common.datalogic.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.common.database.model.DownloadClickedRecord;
import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.executor.ThreadPools;

public class DefaultDownloadReporter implements DownloadReporter {
    /**
     * volatile so the check-lock-check in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile DefaultDownloadReporter instance;

    private DownloadReporter reporter;

    public static DefaultDownloadReporter getInstance() {
        if (instance == null) {
            //同步代码块
            synchronized (DefaultDownloadReporter.class) {
                if (instance == null) {
                    instance = new DefaultDownloadReporter();
                }
            }
        }
        return instance;
    }

    private DefaultDownloadReporter() {
        // register
        AppGlobals.InstanceHolder.instance.putExtra(DefaultDownloadReporter.class, this);
    }

    @Override
    public final void report(Context context, String id, String url, long size, String mime, @NonNull BrowseEvent event, @Nullable DownloadTask task) {
        // With no delegate set, the event is neither forwarded nor recorded as a click.
        if (this.reporter != null) {
            this.reporter.report(context, id, url, size, mime, event, task);

            if (!TextUtils.isEmpty(id)) {
                if (task != null && !TextUtils.isEmpty(task.getId())) {
                    String type = task.extras.getString("xlres_type", "");
                    // "mv" is mapped to "video" before the comparison, so only a type of exactly
                    // "song" passes; for example "mv" becomes "video" and is skipped.
                    if ("song".equals("mv".equals(type) ? "video" : type)) {
                        DownloadClickCache cache = DownloadClickCache.InstanceHolder.instance;
                        String taskId = task.getId();
                        if (!TextUtils.isEmpty(taskId)) {
                            String key = DownloadClickedRecord.makeKey("song", taskId);
                            // The memory entry is set before the write is queued, so the cache
                            // already holds the key while the database insert is still pending.
                            synchronized (cache.clicked) {
                                cache.clicked.put(key, true);
                            }
                            ThreadPools.DbExecutors.executeWrite(new InsertClickedRunnable(cache, key));
                        }
                    }
                }
            }
        }
    }
}
