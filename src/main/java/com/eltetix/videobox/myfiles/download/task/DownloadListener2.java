package com.eltetix.videobox.myfiles.download.task;

import java.util.Collection;

/**
 * Removals come as one batch of ids; updates carry a single task.
 */
public interface DownloadListener2 {
  void onFilesDeleted(Collection<String> fileNames);
  void onTaskChanged(DownloadTask2 task);
}
