/*
 * Wraps one DownloadInfo record as a schedulable download, holding its state code, sizes, deletion
 * flag and current FileDownloader. setState mirrors the code into the record, and persist queues
 * the record in the manager's completedInfos and asks for a refresh; the manager's next schedule
 * pass writes it and starts tasks in state 1. pause, resume and restart move tasks among states 4,
 * 16, 8 and 1. markDeleted only flags the task, while delete, called from schedule, cancels the
 * downloader and removes its files. The file-missing and playback checks are throttled by
 * timestamps kept in DownloadTaskInfo.
 */
package com.eltetix.videobox.myfiles.download.task;

import android.os.SystemClock;
import android.text.TextUtils;

import com.eltetix.common.database.model.DownloadInfo;
import com.eltetix.common.database.model.MediaInfoRecord;
import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.common.datalogic.playhistory.DownloadRecordManager;
import com.eltetix.videobox.myfiles.download.util.PlayHelper;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.app.common.util.FileUtils;
import com.eltetix.x.common.util.FileTypeUtils;
import com.cyvolio.snapshot.MediaInfoUtils;
import com.eltetix.videobox.myfiles.download.task.DownloadManager.DownloadManagerHolder;

import java.io.File;

/**
 * The download task is the executable unit of downloading.
 */
final class DownloadTask extends DownloadItem {
    /**
     * The persisted record; setState, syncProgress and persist all write into it.
     */
    DownloadInfo info;
    DownloadTaskInfo taskInfo;
    FileDownloader downloader;
    /**
     * Copied from the record id, which must be set before construction because it is unboxed into
     * a long.
     */
    long id;
    // 1 = pending
    private int status = 1;
    /**
     * Total file size.
     */
    long fileSize;
    /**
     * How much has been downloaded.
     */
    long downloadedSize;
    /**
     * Creation time read at construction and written back to the record on every state change.
     */
    private long createTime;
    /**
     * Whether the task has been marked for deletion.
     */
    boolean deleted;
    /**
     * The downloaded file.
     */
    File localFile = null;

    /**
     * Sizes and creation time come from the record; deleted starts false, even for records loaded
     * from the database.
     */
    DownloadTask(DownloadInfo info) {
        super();
        this.info = info;
        this.fileSize = this.info.getFileSize();
        this.downloadedSize = this.info.getDownloadedSize();
        this.createTime = this.info.getCreateTime();
        this.taskInfo = new DownloadTaskInfo(info);
        this.id = info.getId();
        this.deleted = false;

        // derive the name from the uri when none is known
        if (TextUtils.isEmpty(taskInfo.getFileName())) {
            taskInfo.defaultName = DownloadFiles.getFileNameFromUrl(taskInfo.info.getUri());
        }
    }

    /**
     * @return The task status.
     */
    public int getState() {
        // A flagged task reports 32 at once, before delete() runs, so the manager's checks for
        // states 1 and 2 skip it.
        if (deleted)
            return 32; // removed

        return status;
    }

    /**
     * Set the task status.
     * @param state
     *      The task status code.
     */
    void setState(int state) {
        // The status is written both to the field and to the record, and the creation time is
        // rewritten from the value read at construction.
        status = state;
        info.setStatusCode(state);
        if (info != null) {
            info.setStatusCode(status);
            info.setCreateTime(createTime);
        }
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getStatusCode() {
        // Raw status, without the deleted override that getState applies.
        return status;
    }

    @Override
    public DownloadTaskInfo getTaskInfo() {
        return taskInfo;
    }

    @Override
    public void incrementRetry() {
        // The same counter is also raised by start() and by updateCategory() whenever a check ran.
        taskInfo.retryCount++;
    }

    @Override
    public int getRetryCount() {
        return taskInfo.retryCount;
    }

    @Override
    public void start(final Callback callback) {
        // Runs the file check on the thread pool, then calls the callback on the main thread.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                long mCurrentTime = SystemClock.elapsedRealtime();

                checkFileMissing(taskInfo, mCurrentTime);
                incrementRetry();

                ThreadPools.postToMain(new Runnable(){
                    @Override
                    public void run() {
                        callback.onStarted(DownloadTask.this);
                    }
                });
            }
        });
    }

    /**
     * Called by start() and updateCategory().
     * @return true if the file was checked
     */
    @Override
    public boolean checkFileMissing(DownloadTaskInfo taskInfo, long rightNow) {
        if (taskInfo == null) {
            return false;
        }

        // check the missing state at most every 3000 ms
        if (taskInfo.info.getStatusCode() == 8) {
            long elapsed = rightNow - taskInfo.lastCheck;
            // The check runs when there has been no check yet, when the clock went backwards, or
            // after 3000 ms; e.g. lastCheck 10000 and rightNow 12000 give 2000, so it returns
            // false without checking.
            if (taskInfo.lastCheck <= 0 || elapsed < 0 || elapsed >= 3000) {
                taskInfo.fileMissing = false;
                // A null local file name makes the File constructor throw; that is caught and
                // leaves fileMissing false.
                try {
                    File file = new File(taskInfo.info.getLocalFileName());
                    if (!file.exists()) {
                        taskInfo.fileMissing = true;
                    }
                }
                catch (Exception e) {
                    // do nothing
                }
                taskInfo.lastCheck = rightNow;
                return true;
            }
        }
        else {
            // Only completed tasks can be marked missing.
            taskInfo.fileMissing = false;
        }
        return false;
    }

    @Override
    public void updateCategory() {
        if (taskInfo == null) {
            return;
        }

        long rightNow = SystemClock.elapsedRealtime();

        // The category is worked out from the local file name if there is one, otherwise from the
        // task's file name, and is recomputed only while unknown or "other".
        if (taskInfo.category == null || taskInfo.category == FileTypeUtils.FileCategory.E_OTHER_CATEGORY) {
            if (!TextUtils.isEmpty(taskInfo.info.getLocalFileName())) {
                taskInfo.category = FileTypeUtils.getCategory(taskInfo.info.getLocalFileName());
            }
            else {
                taskInfo.category = FileTypeUtils.getCategory(taskInfo.getFileName());
            }
        }

        boolean changed = checkFileMissing(taskInfo, rightNow);

        if (taskInfo.category == FileTypeUtils.FileCategory.E_VIDEO_CATEGORY) {
            if (loadPlaybackRecord(rightNow, false)) {
                changed = true;
            }
        }

        // bump the counter when the missing state or the playback record was refreshed
        if (changed) {
            incrementRetry();
        }
    }

    /**
     * Load playback record only if the trigger time is too far away.
     */
    @Override
    public boolean loadPlaybackRecord(long rightNow, boolean force) {
        if (taskInfo == null) {
            return false;
        }

        if (!PlayHelper.isPlayable(taskInfo)) {
            return false;
        }

        long elapsed = rightNow - taskInfo.lastPlayTime;
        // Loads only for completed tasks with a local file, when forced or when there was no load
        // yet or 5000 ms have passed; e.g. lastPlayTime 20000 and rightNow 23000 give 3000 and
        // return false unless forced.
        if (taskInfo.info.getStatusCode() == 8
                && taskInfo.info.getLocalFileName() != null
                && (force || elapsed < 0 || elapsed >= 5000 || taskInfo.lastPlayTime <= 0)) {
            try {
                final DownloadTaskInfo task = taskInfo;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Saved playback history wins; without it the position is reset and the
                        // duration is read from the media file only while it is still unknown.
                        PlayHistoryRecord record = DownloadRecordManager.getInstance().findByUri(task.info.getLocalFileName());
                        if (record != null) {
                            task.duration = (int) record.getDuration();
                            task.playbackPosition = (int) record.getPlaybackPosition();
                        } else {
                            task.playbackPosition = 0;
                            if (task.duration <= 0) {
                                MediaInfoRecord mediaRecord = MediaInfoUtils.fetchMediaInfo(task.info.getLocalFileName());
                                if (mediaRecord != null) {
                                    task.duration = (int) mediaRecord.getDuration();
                                    task.playbackPosition = 0;
                                }
                            }
                        }
                    }
                };
                // run the lookup on the shared thread pool
                Components.ComponentsHolder.instance.threadPool.execute(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The time is recorded when the lookup is queued, not when it finishes, so the new
            // values appear only after the background run.
            taskInfo.lastPlayTime = rightNow;
            return true;
        }

        return false;
    }

    @Override
    public boolean isFileMissing() {
        if (isTaskValid()) {
            return taskInfo.fileMissing;
        }

        return false;
    }

    /**
     * Put the task back to download queue.
     */
    @Override
    public final void resume() {
        // Only tasks in state 4 or 16 go back to pending; other states are left alone.
        if ((getState() == 4 || getState() == 16)) {
            setState(1);
            persist();
            DownloadManagerHolder.instance.postSchedule();
        }
    }

    /**
     * Pause the task if it's running, or in the queue.
     */
    @Override
    public final void pause() {
        // Pending or running tasks move to 4, and the downloader is cancelled and dropped, so the
        // next start in schedule builds a new one.
        if (getState() == 1 || getState() == 2) {
            setState(4);
            persist();
            if (downloader != null) {
                downloader.cancel();
                downloader = null;
            }
        }
    }

    /**
     * Restart the task.
     */
    @Override
    public final void restart() {
        // Unlike resume, this also accepts completed tasks (8) and clears the downloaded size; the
        // temp file is not touched here, so schedule may still resume from it.
        if ((getState() == 4 || getState() == 16 || getState() == 8)) {
            setState(1);
            downloadedSize = 0L;
            info.setDownloadedSize(0L);
            DownloadManagerHolder.instance.postSchedule();
            persist();
        }
    }

    /**
     * Queues the record for the next saveTasks and sends message 100 so the listener is refreshed.
     */
    final void persist() {
        DownloadManager mgr = DownloadManagerHolder.instance;
        //noinspection ConstantConditions,PointlessBooleanExpression
        if (info != null) {
            mgr.completedInfos.add(info);
        }
        mgr.requestSchedule();
    }

    /**
     * Update the model information including size and speed.
     */
    final void syncProgress() {
        long speed;

        //noinspection ConstantConditions
        if (info != null) {
            // A size of zero or less leaves the stored size unchanged.
            if (fileSize > 0)
                info.setFileSize(fileSize);

            info.setDownloadedSize(downloadedSize);
        }

        if (taskInfo != null) {
            speed = 0;
            if (downloader != null) {
                SpeedTracker tracker = downloader.speedTracker;
                // If the tracker has not updated for 5000 ms, the speed is reported as 0.
                if (SystemClock.elapsedRealtime() - tracker.lastUpdateTime >= 5000)
                    tracker.speed = 0;

                speed = tracker.speed;
            }
            taskInfo.speed = speed;
        }
    }

    /**
     * Mark the task to be deleted on the next schedule.
     */
    @Override
    public final void markDeleted() {
        // Only sets the flag; schedule() calls delete() on its next pass.
        deleted = true;
    }

    final void delete() {
        deleted = true;
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
        // Removes the downloaded file and its playback history entry.
        final String localFileName = info.getLocalFileName();
        if (!TextUtils.isEmpty(localFileName)) {
            FileUtils.deleteRecursively(localFileName);
            DownloadRecordManager.getInstance().remove(localFileName);
        }

        // delete the task file derived from the uri
        final String uri = info.getUri();
        if (!TextUtils.isEmpty(uri)) {
            File cache = DownloadFiles.getTempFile(DownloadManagerHolder.instance.getDownloadDir(), uri);
            FileUtils.deleteRecursively(cache.getAbsolutePath());
        }

        // Writes 32 into the record, whose row schedule then deletes from the database.
        setState(32); // removed
    }

    @Override
    public long getTaskId() {
        return id;
    }
}
