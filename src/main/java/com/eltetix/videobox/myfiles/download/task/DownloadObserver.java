/*
 * Callback for deleted file names and for changes to a download task.
 */
package com.eltetix.videobox.myfiles.download.task;

import java.util.Collection;

public interface DownloadObserver {
  void onFilesDeleted(Collection<String> fileNames);
  void onTaskChanged(DownloadTaskInfo task);
}
