package com.eltetix.videobox.myfiles.download.task;

import java.util.List;

/**
 * Told the current tasks (those not marked for deletion) after each change.
 */
public interface TaskListener {
    void onTasksUpdated(List<DownloadItem> tasks);
}
