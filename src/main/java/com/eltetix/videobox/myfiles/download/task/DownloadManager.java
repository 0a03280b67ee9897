/*
 * Keeps the in-memory list of download tasks and runs a repeating scheduler on one HandlerExecutor
 * thread. schedule() drops tasks marked deleted, together with their records and files, then
 * counts tasks in state 2 and starts pending tasks until three are running. Each started task gets
 * a FileDownloader whose callbacks update the task and report statistics. Records touched by tasks
 * are queued in completedInfos and written in one transaction at the end of a pass. uiHandler is
 * bound to that thread's looper, and as long as tasks exist, each pass and each TASK_SCHEDULE
 * message queues another pass five seconds later.
 */
package com.eltetix.videobox.myfiles.download.task;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.DownloadInfoDao;
import com.eltetix.common.database.model.DownloadInfo;
import com.eltetix.videobox.myfiles.download.util.HandlerExecutor;
import com.eltetix.videobox.myfiles.stats.FileReporter;
import com.eltetix.app.common.util.StorageUtils;
import com.eltetix.x.common.net.volley.NetworkClient;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.common.util.UrlCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The task manager class with download scheduler and related callbacks.
 */
public final class DownloadManager {
    /**
     * AddDownloadRunnable and LoadTasksTask add to this list directly; copy-on-write lets schedule
     * iterate a snapshot while other threads add.
     */
    final CopyOnWriteArrayList<DownloadTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * Records waiting to be written: persist() adds to it, saveTasks() drains it, and schedule()
     * takes deleted records out so they are not written back after their rows are removed.
     */
    final CopyOnWriteArraySet<DownloadInfo> completedInfos = new CopyOnWriteArraySet<>();
    public Handler workerHandler;
    Handler uiHandler;
    /**
     * Limit on tasks in state 2; each pass starts at most this number minus the current running
     * count.
     */
    private final int maxConcurrent = 3;
    /**
     * Recomputed from scratch on every schedule pass.
     */
    private int runningCount = 0;
    /**
     * Set to true by LoadTasksTask when it starts loading.
     */
    public boolean initialized = false;
    private TaskListener listener;
    /**
     * Told about finished tasks and deleted files from the download callbacks and deleteFromDb.
     */
    public ArrayList<DownloadObserver> observers = new ArrayList<DownloadObserver>();

    /**
     * Message 100 comes from requestSchedule and queues TASK_SCHEDULE, which notifies the listener
     * and queues a delayed schedule pass. Returning false lets the Handler's own handleMessage run
     * afterwards.
     */
    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case 100:
                    // If a TASK_SCHEDULE is already waiting, another is added 500 ms out instead
                    // of at once.
                    if (uiHandler.hasMessages(TASK_SCHEDULE)) {
                        uiHandler.sendEmptyMessageDelayed(TASK_SCHEDULE, 500);
                    } else {
                        uiHandler.sendEmptyMessageDelayed(TASK_SCHEDULE, 0);
                    }
                    break;
                case TASK_SCHEDULE:
                    // Clearing every queued copy turns a burst of requests into a single
                    // notification, e.g. three progress updates in a row produce one
                    // onTasksUpdated call.
                    uiHandler.removeMessages(TASK_SCHEDULE);
                    DownloadManager.this.notifyListener();
                    // scheduleDelayed does not remove earlier posts, but schedule() removes all
                    // pending posts of scheduleTask when it runs, so the extra posts collapse into
                    // one pass.
                    DownloadManager.this.scheduleDelayed();
                default:
            }
            return false;
        }
    };
    /**
     * One shared Runnable instance, so removeCallbacks(scheduleTask) can cancel every pending post
     * of it.
     */
    private final Runnable scheduleTask = new Runnable() {
        @Override
        public void run() {
            schedule();
        }
    };

    private static final int TASK_SCHEDULE = 101;

    /**
     * Private; the single instance is made by DownloadManagerHolder. The executor thread is stored
     * in the shared Components holder and must be started before its handler and looper are read.
     */
    private DownloadManager() {
        Components components = Components.ComponentsHolder.instance;
        components.taskThread = new HandlerExecutor("XLTaskManager");
        HandlerExecutor executor = components.taskThread;
        executor.start();
        workerHandler = executor.getHandler();
        this.uiHandler = new Handler(executor.getLooper(), this.callback);

    }

    /**
     * Return the default download location.
     */
    public static File getDownloadDir() {
        // The path is joined with no separator, so getExternalStoragePath's result must already
        // end with one.
        String downloadPath = StorageUtils.getExternalStoragePath() + "VideoBox/Download";
        return new File(downloadPath);
    }

    /**
     * The current tasks, those marked for deletion included.
     */
    public List<DownloadItem> getTasks() {
        // Returns a copy of the list. Tasks that are flagged deleted but not yet removed are
        // included, unlike in notifyListener.
        return new ArrayList<DownloadItem>(tasks);
    }

    /**
     * Set the event listener.
     * The UI can use this listener to refresh itself.
     * @param listener The callback listener.
     */
    public void setListener(TaskListener listener) {
        // Setting a listener queues an immediate notification on the handler thread; setting null
        // clears it without one.
        this.listener = listener;
        if (this.listener != null) {
            scheduleNotify();
        }
    }
    /**
     * Call to inform listener that tasks has been updated.
     */
    public void scheduleNotify() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyListener();
            }
        });
    }

    /**
     * Ask the handler to notify the listener and to schedule again.
     */
    public void requestSchedule() {
        // Same coalescing as message 100 in the callback: if a request is already waiting, another
        // is sent 500 ms later; otherwise one is sent now.
        if (uiHandler.hasMessages(100)) {
            uiHandler.sendEmptyMessageDelayed(100, 500);
        } else {
            uiHandler.sendEmptyMessageDelayed(100, 0);
        }
    }

    /**
     * Mark the tasks to be deleted on the next schedule.
     * @param tasks
     *      The tasks to delete.
     */
    public void markForDeletion(Collection<DownloadItem> tasks) {
        // Null or empty input does nothing. Tasks are only flagged here; cancelling, file deletion
        // and record removal happen in the next schedule pass on the worker thread.
        if (CollectionUtils.isEmpty(tasks)) {
            return;
        }
        for (DownloadItem taskEntity : tasks) {
            taskEntity.markDeleted();
        }
        postSchedule();
    }

    /**
     * Runs schedule() as soon as the worker thread is free.
     */
    final void postSchedule() {
        workerHandler.post(scheduleTask);
    }

    /**
     * Post a task to handler to call schedule() after timeout.
     */
    final void scheduleDelayed() {
        workerHandler.postDelayed(scheduleTask, 5000);
    }

    /**
     * Remove the tasks marked for deletion, then start pending tasks up to the limit.
     */
    final synchronized void schedule() {
        // Drops every waiting post of scheduleTask, so each pass is followed by at most the one
        // follow-up it queues itself.
        workerHandler.removeCallbacks(scheduleTask);

        // Deleted tasks are collected first and then removed from the list with one removeAll.
        HashSet<DownloadTask> deletedTasks = new HashSet<>();
        for (DownloadTask t : this.tasks) {
            if (t.deleted) {
                deletedTasks.add(t);
            }
        }
        if (!deletedTasks.isEmpty()) {
            this.tasks.removeAll(deletedTasks);
            HashSet<DownloadInfo> deletedInfos = new HashSet<>();
            for (DownloadTask t : deletedTasks) {
                // Records are collected before delete() sets them to 32, then removed from the
                // database in one transaction and from the records waiting to be written.
                deletedInfos.add(t.info);
                t.delete();
            }
            completedInfos.removeAll(deletedInfos);
            // Deletes the rows in one transaction and tells observers which local files were
            // removed.
            deleteFromDb(deletedInfos);
        }

        // Only tasks whose getState() is 2 count; deleted tasks have already been removed above.
        runningCount = 0;
        for(DownloadTask t : this.tasks) {
            if (t.getState() == 2)
                runningCount += 1;
        }

        // running tasks are more than the maximum
        if (runningCount >= this.maxConcurrent) {
            // may be need to reschedule
            if (!this.tasks.isEmpty()) {
                // With three running, nothing starts, but a follow-up pass is queued so a freed
                // slot is filled within five seconds. Returning here skips saveTasks, so queued
                // records stay in completedInfos until a later pass.
                scheduleDelayed();
            }
            return;
        }

        synchronized (this.tasks) {
            // how many tasks may still start
            int max = this.maxConcurrent - runningCount;

            // Tasks are taken in list order; e.g. with one running, max starts at 2, and only the
            // first two tasks in state 1 are started this pass.
            for(final DownloadTask task : this.tasks) {
                if (max <= 0) {
                    break;
                }

                if (task.getState() == 1) {
                    max -= 1;

                    // The task is moved to state 2 and queued for saving before any network work,
                    // so the next pass counts it as running even if the request cannot be built.
                    task.setState(2);
                    task.persist();

                    String url = task.taskInfo.info.getUri();
                    String fileName = DownloadFiles.sanitizeFileName(task.taskInfo.getFileName());
                    // These callbacks capture this task. onProgress, onSuccess and onFailure
                    // ignore a task flagged deleted, but onError does not check the flag.
                    FileDownloader.Listener downloadCallback = new FileDownloader.Listener() {
                        @Override
                        public void onProgress(long bytes1, long bytes2) {
                            if (task.deleted) {
                                return;
                            }

                            // A zero or negative byte count keeps the previous downloadedSize,
                            // while the total is always taken.
                            if (bytes1 > 0) {
                                task.downloadedSize = bytes1;
                            }

                            task.fileSize = bytes2;

                            task.syncProgress();

                            // Goes through message 100, so frequent progress calls lead to a
                            // coalesced listener refresh.
                            DownloadManagerHolder.instance.requestSchedule();
                        }

                        @Override
                        public void onError(String error) {
                            // State 16 marks a failed download; resume() and restart() both accept
                            // it.
                            task.setState(16);
                            task.info.setErrorMsg(error);
                            task.persist();

                            // Report the failure
                            DownloadTaskInfo taskInfo = task.taskInfo;
                            if (taskInfo == null) {
                                return;
                            }
                            String url = taskInfo.info.getUri();
                            String refUrl = taskInfo.info.getRefUrl();
                            String domain = UrlCodec.getDomain(refUrl);
                            String fileName = taskInfo.getFileName();
                            long fileSize = taskInfo.info.getFileSize();

                            StatEvent report = EventBuilder.create(
                                    "videobox_dl",
                                    "dl_fail"
                            );

                            report.put("url", url == null ? "" : url);
                            report.put("ref_url", refUrl);
                            report.put("domain", domain == null ? "" : domain);
                            report.put("filename", fileName == null ? "" : fileName);
                            // A size of 0 is sent as an empty string rather than "0".
                            report.put("filesize", fileSize == 0L ? "" : String.valueOf(fileSize));
                            report.put("filetype", FileReporter.getFilePath(taskInfo));
                            report.put("tasktype", "common");
                            report.put("errmsg", taskInfo.info.getErrorMsg());
                            report.put("dlfrom", taskInfo.info.getDownloadOrigin());
                            FileReporter.report(report);

                        }

                        @Override
                        public void onSuccess(FileDownloader downloader) {
                            if (task.deleted) {
                                return;
                            }

                            // downloadedBytes serves as both the total and the downloaded size, so
                            // the record shows the task as fully downloaded at the actual byte
                            // count.
                            task.fileSize = downloader.downloadedBytes;
                            task.downloadedSize = task.fileSize;
                            task.syncProgress();

                            // The local file name is set only when the downloader produced a final
                            // file; delete() later removes this path.
                            if (downloader.finalFile != null) {
                                task.localFile = downloader.finalFile;
                                task.info.setLocalFileName(task.localFile.getAbsolutePath());
                            }
                            // State 8 is the completed state that checkFileMissing,
                            // loadPlaybackRecord and restart look for.
                            task.setState(8);
                            task.persist();

                            DownloadManager mgr = DownloadManagerHolder.instance;
                            // Observers are told only on success, with the task's info object.
                            for (DownloadObserver listener : mgr.observers) {
                                listener.onTaskChanged(task.taskInfo);
                            }

                            // Report the successful results
                            DownloadTaskInfo taskInfo = task.taskInfo;
                            if (taskInfo == null) {
                                return;
                            }
                            String refUrl = taskInfo.info.getRefUrl();
                            String domain = UrlCodec.getDomain(refUrl);
                            String fileName = taskInfo.getFileName();
                            long fileSize = taskInfo.info.getFileSize();

                            StatEvent report = EventBuilder.create(
                                    "videobox_dl",
                                    "dl_complete"
                            );

                            report.put("url", taskInfo.info.getUri() == null ? "" : taskInfo.info.getUri());
                            report.put("ref_url", refUrl);
                            report.put("domain", domain == null ? "" : domain);
                            report.put("filename", fileName == null ? "" : fileName);
                            report.put("filesize", fileSize == 0L ? "" : String.valueOf(fileSize));
                            report.put("filetype", FileReporter.getFilePath(taskInfo));
                            report.put("tasktype", "common");
                            report.put("dlfrom", taskInfo.info.getDownloadOrigin());
                            FileReporter.report(report);
                        }

                        @Override
                        public void onFailure() {
                            if (task.deleted) {
                                return;
                            }

                            // State 4 is the same state pause() sets, so resume() puts such a task
                            // back to pending.
                            task.setState(4);
                            task.persist();
                        }
                    };

                    // The builder only holds values here; its fields are copied into the
                    // FileDownloader by hand below.
                    FileDownloader.DownloaderBuilder builder = new FileDownloader.DownloaderBuilder("CoreTaskImpl-" + task.id);
                    builder.url = url;
                    builder.saveDir = DownloadManager.getDownloadDir();
                    builder.fileName = fileName;
                    builder.handler = DownloadManagerHolder.instance.uiHandler;
                    builder.listener = downloadCallback;

                    // The temp file path is derived from the save dir and url the same way
                    // delete() finds it, so a task started again finds its partial file.
                    File taskFile = DownloadFiles.getTempFile(builder.saveDir, builder.url);
                    FileDownloader created = new FileDownloader(builder.name, builder.url, taskFile, builder.handler);
                    created.fileName = builder.fileName;
                    created.listener = builder.listener;
                    task.downloader = created;

                    FileDownloader downloader = task.downloader;
                    // Counters are reset before the resume offset is worked out.
                    downloader.cancelled = false;
                    String requestUrl = downloader.url;
                    downloader.totalSize = 0L;
                    downloader.downloadedBytes = 0L;
                    downloader.rangeStart = 0L;
                    downloader.running = true;

                    // resume from the last whole 4096-byte block of an existing file
                    long offset;
                    long length;
                    if (downloader.tempFile != null && downloader.tempFile.exists()
                            && (length = downloader.tempFile.length()) > 4096L) {
                        // Example: a 10000-byte temp file gives 10000 / 4096 * 4096 = 8192, so the
                        // last 1808 bytes are fetched again; a file of 4096 bytes or less starts
                        // from 0.
                        offset = length / 4096L * 4096L;
                    } else {
                        offset = 0L;
                    }
                    // Speed sampling starts at the resume offset and the current elapsed time.
                    SpeedTracker tracker = downloader.speedTracker;
                    tracker.sampleStartBytes = offset;
                    tracker.currentBytes = offset;
                    tracker.sampleBytes = 0L;
                    tracker.sampleTime = 0L;
                    tracker.sampleStartTime = SystemClock.elapsedRealtime();
                    tracker.lastUpdateTime = tracker.sampleStartTime;

                    Request.Builder requestBuilder = null;
                    try {
                        requestBuilder = new Request.Builder().url(requestUrl).method("GET", (RequestBody) null);
                        if (offset > 0L) {
                            downloader.rangeStart = offset;
                            // The open-ended Range header asks for everything from the offset, and
                            // rangeStart records that offset on the downloader.
                            requestBuilder.addHeader("Range", "bytes=" + offset + "-");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (requestBuilder == null) {
                        // If the request could not be built, the downloader is finished with this
                        // message and no call is made.
                        downloader.finish(false, true, "Cannot create OKHttp builder");
                    } else {
                        // The client is derived from the shared one with a 10 s connect timeout
                        // and a 5 s read timeout; the call runs asynchronously and
                        // DownloadResponseCallback handles the response.
                        downloader.call = NetworkClient.getOkHttpClient().newBuilder()
                                .connectTimeout(10L, TimeUnit.SECONDS).readTimeout(5L, TimeUnit.SECONDS).build().newCall(requestBuilder.build());
                        downloader.call.enqueue(new DownloadResponseCallback(downloader, requestUrl));
                    }
                }
            }
        }
        // should we have another schedule?
        if (!this.tasks.isEmpty()) {
            scheduleDelayed();
        }

        // Runs on every pass that gets this far, including passes that started nothing.
        saveTasks();
    }

    /**
     * Pass the tasks that are not deleted to the listener.
     */
    final void notifyListener() {
        // Deleted tasks are left out here, though getTasks still returns them until the next pass
        // removes them.
        if (this.listener != null) {
            List<DownloadItem> taskEntities = new ArrayList<>(this.tasks.size());
            for (DownloadTask item : this.tasks) {
                if (!item.deleted) {
                    taskEntities.add(item);
                }
            }
            this.listener.onTasksUpdated(taskEntities);
        }
    }

    /**
     * Save the queued records and the records of all current tasks.
     */
    private void saveTasks() {
        // The records of all current tasks are written on every pass, not only the changed ones;
        // the HashSet keeps a record that is both queued and current from being written twice.
        DownloadInfoDao dao = GreenDaoDatabase.getInstance().getDaoSession().getDownloadInfoDao();
        HashSet<DownloadInfo> infos = new HashSet<>(tasks.size());

        infos.addAll(completedInfos);
        completedInfos.clear();

        for (DownloadTask task : tasks) {
            //noinspection ConstantConditions,PointlessBooleanExpression
            if (task.info != null) {
                infos.add(task.info);
            }
        }
        // All records go in one transaction; insertOrReplace updates existing rows by id.
        dao.insertOrReplaceInTx(infos);
    }

    /**
     * Local file names are read before the rows are deleted, and observers are called only when at
     * least one name was set.
     */
    private void deleteFromDb(Collection<DownloadInfo> infos) {
        HashSet<String> fileNames = new HashSet<>();
        for (DownloadInfo info : infos) {
            if (!TextUtils.isEmpty(info.getLocalFileName())) {
                fileNames.add(info.getLocalFileName());
            }
        }
        GreenDaoDatabase.getInstance().getDaoSession().getDownloadInfoDao().deleteInTx(infos);

        if (!fileNames.isEmpty()) {
            for (final DownloadObserver listener : this.observers) {
                listener.onFilesDeleted(fileNames);
            }
        }
    }

    /**
     * The instance is created when the holder class is first used, and the constructor starts the
     * worker thread at that point.
     */
    public static final class DownloadManagerHolder {
        public static DownloadManager instance = new DownloadManager();
    }
}
