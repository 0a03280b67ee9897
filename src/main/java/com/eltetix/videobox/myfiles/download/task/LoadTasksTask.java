/*
 * Rebuilds the manager's task list from every saved DownloadInfo record, creating the download
 * directory first. Records left pending or running become paused tasks, so no download starts on
 * its own. A schedule pass is then queued five seconds later and the listener is notified.
 */
package com.eltetix.videobox.myfiles.download.task;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.DownloadInfoDao;
import com.eltetix.common.database.model.DownloadInfo;

import java.io.File;
import java.util.List;

/**
 * Loads the saved download tasks.
 */
public final class LoadTasksTask implements Runnable {
    final DownloadManager manager;

    public LoadTasksTask(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.initialized = true;

        File dir = DownloadManager.getDownloadDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        final GreenDaoDatabase db = GreenDaoDatabase.getInstance();
        final DownloadInfoDao dao = db.getDaoSession().getDownloadInfoDao();
        final DownloadManager mgr = this.manager;

        List<DownloadInfo> infos = dao.queryBuilder()
                .build()
                .list();

        int statusCode;
        DownloadTask task;
        // Records are appended with no check against tasks already in the list.
        for(DownloadInfo info : infos) {
            statusCode = info.getStatusCode();
            // running or pending tasks are loaded as paused
            if (statusCode == 2 || statusCode == 1) {
                info.setStatusCode(4);
            }
            task = new DownloadTask(info);
            // keep the actual status code
            task.setState(info.getStatusCode());

            mgr.tasks.add(task);
        }

        // No immediate pass: the first schedule() runs after five seconds.
        mgr.scheduleDelayed();
        mgr.scheduleNotify();
    }
}
