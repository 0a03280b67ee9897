package com.eltetix.videobox.myfiles.download.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of a download task as the UI sees it. The retry counter of the task info, with the state,
 * is the version of what is shown: every refresh that changes something bumps the counter.
 */
public abstract class DownloadItem {

    public interface Callback {
        void onStarted(DownloadItem item);
    }

    public interface Listener {
        void onChanged(DownloadItem item);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Listener listener;
    private int lastStatus = -1;
    private long lastDownloaded = -1L;
    private long lastSize = -1L;
    private long lastSpeed = -1L;

    public abstract long getId();

    public abstract long getTaskId();

    public abstract int getStatusCode();

    public abstract int getState();

    public abstract DownloadTaskInfo getTaskInfo();

    public abstract void incrementRetry();

    public abstract int getRetryCount();

    public abstract void start(Callback callback);

    public abstract boolean checkFileMissing(DownloadTaskInfo taskInfo, long rightNow);

    public abstract void updateCategory();

    public abstract boolean loadPlaybackRecord(long rightNow, boolean force);

    public abstract boolean isFileMissing();

    public abstract void resume();

    public abstract void pause();

    public abstract void restart();

    public abstract void markDeleted();

    boolean isTaskValid() {
        return getTaskInfo() != null;
    }

    public final boolean isCompleted() {
        return getStatusCode() == 8;
    }

    /**
     * Changes with the state at once and with every refresh that found a change; never 0.
     */
    public final int getStatusVersion() {
        return (getRetryCount() << 6) | getState();
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Re-checks whether a completed file is still on disk.
     */
    public final void refreshInfo(DownloadTaskInfo taskInfo, long rightNow) {
        boolean missing = taskInfo != null && taskInfo.fileMissing;
        checkFileMissing(taskInfo, rightNow);
        if (taskInfo != null && taskInfo.fileMissing != missing) {
            changed();
        }
    }

    /**
     * A status change bumps the version; a completed task then loads its play record.
     */
    public final void refreshStatus(long rightNow, boolean force) {
        int status = getStatusCode();
        boolean statusChanged = status != lastStatus;
        lastStatus = status;
        if (statusChanged) {
            changed();
        }
        if (status == 8) {
            loadPlaybackRecord(rightNow, force && statusChanged);
        }
    }

    /**
     * Bumps the version when size, downloaded bytes or speed moved since the last refresh.
     */
    public final void refreshProgress() {
        DownloadTaskInfo task = getTaskInfo();
        if (task == null) {
            return;
        }
        long downloaded = task.info.getDownloadedSize();
        long size = task.info.getFileSize();
        if (downloaded != lastDownloaded || size != lastSize || task.speed != lastSpeed) {
            lastDownloaded = downloaded;
            lastSize = size;
            lastSpeed = task.speed;
            changed();
        }
    }

    public final void refreshUi() {
        updateCategory();
    }

    private void changed() {
        incrementRetry();
        final Listener l = listener;
        if (l != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    l.onChanged(DownloadItem.this);
                }
            });
        }
    }
}
