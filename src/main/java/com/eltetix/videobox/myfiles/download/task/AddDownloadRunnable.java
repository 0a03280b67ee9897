/*
 * Registers one download request with the manager. Empty urls and ed2k, magnet and thunder links
 * are rejected, and an existing record is looked up by uri. Only when no saved record exists does
 * it insert a new record, queue a pending DownloadTask and post a schedule pass. Each outcome is
 * reported through FileReporter as "fail", "success" or "duplicate" and passed on to the optional
 * listener. It adds to the manager's tasks list directly and relies on postSchedule to start the
 * download on the worker thread.
 */
package com.eltetix.videobox.myfiles.download.task;

import android.text.TextUtils;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.DownloadInfoDao;
import com.eltetix.common.database.model.DownloadInfo;
import com.eltetix.videobox.util.LinkTypeChecker;
import com.eltetix.videobox.myfiles.stats.FileReporter;

import java.util.List;

/**
 * Add the resource to download manager
 */
public final class AddDownloadRunnable implements Runnable {

    final DownloadManager manager;
    final TaskCreateRequest request;

    public AddDownloadRunnable(DownloadManager manager, TaskCreateRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        DownloadManager mgr = this.manager;
        TaskCreateRequest req = this.request;

        String origin = req.browseEvent.origin;
        String uri = req.url;
        TaskCreateListener listener = req.listener;

        // Unsupported schemes are rejected before any database access; isEmpty comes first, so
        // startsWith and the link checks never see a null url.
        if (TextUtils.isEmpty(uri)       || uri.startsWith("ed2k://")
                || LinkTypeChecker.isMagnetLink(uri)  || LinkTypeChecker.isThunderLink(uri)) {
            FileReporter.reportCreateResult("fail", origin, uri, req.refUrl, req.browseEvent);
            // The listener is optional; a rejected url is passed to it with code -1.
            if (listener != null)
                listener.onCreateFailed(req, -1);

            return;
        }

        DownloadInfo info = null;
        // Matches on exact uri equality, so a url that was queued before finds its earlier record.
        List<DownloadInfo> results = GreenDaoDatabase.getInstance()
                .getDaoSession().getDownloadInfoDao().queryBuilder()
                .where(DownloadInfoDao.Properties.Uri.eq(uri))
                .build()
                .list();

        if (results != null && !results.isEmpty()) {
            // take the first match
            info = results.get(0);
        }

        // A new record gets only its uri and creation time here; the other fields are filled in
        // below, and only for records without an id.
        if (info == null) {
            info = new DownloadInfo();
            info.setUri(uri);
            info.setCreateTime(System.currentTimeMillis());
        }

        // a record without an id has not been saved yet
        if (info.getId() == null) {
            info.setRefUrl(req.refUrl);
            info.setTitle(req.title);
            info.setDisplayName(req.fileName);
            info.setFileSize(req.fileSize);
            info.setDownloadOrigin(origin);
            // insertOrReplace gives the record its id, and the task must be built after this call
            // because DownloadTask's constructor unboxes that id into a long.
            GreenDaoDatabase.getInstance().getDaoSession().getDownloadInfoDao().insertOrReplace(info);

            DownloadTask taskEntity = new DownloadTask(info);
            taskEntity.id = info.getId();
            // State 1 is pending, the state schedule() looks for when it picks tasks to start.
            taskEntity.setState(1);

            // The list is copy-on-write, so a schedule pass iterating it on the worker thread
            // keeps its own snapshot while this add happens.
            mgr.tasks.add(taskEntity);

            // Posts schedule() to the worker handler, which starts this task if fewer than three
            // are running.
            mgr.postSchedule();
            FileReporter.reportCreateResult("success", origin, uri, req.refUrl, req.browseEvent);
            if (listener != null) {
                listener.onCreateSucceeded(req, 0);
            }
            return;
        }

        // Reached when a saved record for the uri already exists, whatever its state; the listener
        // is passed code -1.
        FileReporter.reportCreateResult("duplicate", origin, uri, req.refUrl, req.browseEvent);
        if (listener != null) {
            listener.onAlreadyExists(req, -1);
        }
    }
}
