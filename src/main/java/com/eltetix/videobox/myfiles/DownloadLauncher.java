package com.eltetix.videobox.myfiles;

import com.eltetix.common.datalogic.download.BrowseEvent;
import com.eltetix.common.datalogic.download.DownloadTask;
import com.eltetix.videobox.myfiles.download.task.AddDownloadRunnable;
import com.eltetix.videobox.myfiles.download.task.DownloadManager;
import com.eltetix.videobox.myfiles.download.task.TaskCreateRequest;
import com.eltetix.videobox.myfiles.download.task.UiTaskCreateListener;

/**
 * Hands a download from the browser, a sniffed video, the music player or a page to the download
 * manager. The add runs on the manager's thread; the result shows as a toast.
 */
public final class DownloadLauncher {

    public static void launch(String url, String name, String refUrl, BrowseEvent event, DownloadTask params) {
        TaskCreateRequest request = new TaskCreateRequest();
        request.url = url;
        request.title = name;
        request.refUrl = refUrl;
        request.browseEvent = event;
        request.fileName = event != null ? event.title : null;
        request.downloadTask = params;
        request.listener = new UiTaskCreateListener();
        DownloadManager manager = DownloadManager.DownloadManagerHolder.instance;
        manager.workerHandler.post(new AddDownloadRunnable(manager, request));
    }
}
