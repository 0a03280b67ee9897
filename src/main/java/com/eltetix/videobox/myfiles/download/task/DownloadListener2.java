package com.eltetix.videobox.myfiles.download.task;

import java.util.Collection;

/**
 * Removals come as one batch of ids; updates carry a single task.
 */
public interface DownloadListener2 {
  void onTasksRemoved(Collection<String> taskIds);
  void onTaskUpdated(DownloadTask2 task);
}
