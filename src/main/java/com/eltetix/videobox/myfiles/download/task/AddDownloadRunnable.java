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
    final DownloadRequest request;

    public AddDownloadRunnable(DownloadManager manager, DownloadRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        DownloadManager mgr = this.manager;
        DownloadRequest req = this.request;

        String origin = req.source.origin;
        String uri = req.url;
        Listener listener = req.listener;

        // Empty uris and ed2k, magnet and thunder links are rejected as "fail", and the listener
        // gets -1.
        if (TextUtils.isEmpty(uri)       || uri.startsWith("ed2k://")
                || LinkTypeChecker.isMagnetLink(uri)  || LinkTypeChecker.isThunderLink(uri)) {
            FileReporter.reportCreateResult("fail", origin, uri, req.refUrl, req.source);
            if (listener != null)
                listener.onFail(req, -1);

            return;
        }

        DownloadInfo info = null;
        List<DownloadInfo> results = GreenDaoDatabase.getInstance()
                .getDaoSession().getDownloadInfoDao().queryBuilder()
                .where(DownloadInfoDao.Properties.Uri.a(uri))
                .a()
                .c();

        // Any stored record for the same uri, whatever its status, ends as a duplicate, since a
        // stored record has an id.
        if (results != null && !results.isEmpty()) {
            // take the first match
            info = results.get(0);
        }

        if (info == null) {
            info = new DownloadInfo();
            info.setUri(uri);
            // Wall clock time, because it is persisted, unlike the elapsedRealtime stamps used for
            // throttling.
            info.setCreateTime(System.currentTimeMillis());
        }

        // a record without an id has not been saved yet
        if (info.getId() == null) {
            info.setRefUrl(req.refUrl);
            info.setTitle(req.title);
            info.setDisplayName(req.displayName);
            info.setFileSize(req.fileSize);
            info.setDownloadOrigin(origin);
            // Must come before building the task: the insert assigns the id, which the task
            // constructor unboxes.
            GreenDaoDatabase.getInstance().getDaoSession().getDownloadInfoDao().insertOrReplace(info);

            DownloadTask taskEntity = new DownloadTask(info);
            taskEntity.id = info.getId();
            // Pending (1), so the posted schedule() can start it within the concurrency limit.
            taskEntity.setState(1);

            mgr.tasks.add(taskEntity);

            mgr.postSchedule();
            FileReporter.reportCreateResult("success", origin, uri, req.refUrl, req.source);
            if (listener != null) {
                listener.onSuccess(req, 0);
            }
            return;
        }

        FileReporter.reportCreateResult("duplicate", origin, uri, req.refUrl, req.source);
        if (listener != null) {
            listener.onDuplicate(req, -1);
        }
    }
}
