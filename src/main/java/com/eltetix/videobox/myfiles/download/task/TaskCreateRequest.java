/*
 * Data holder for creating a download task; the initializer sets title, url and savePath to empty
 * strings, fileSize to zero and fileName to null, while the other fields stay null until assigned.
 */
package com.eltetix.videobox.myfiles.download.task;

import com.eltetix.common.datalogic.download.BrowseEvent;
import com.eltetix.common.datalogic.download.DownloadTask;

public final class TaskCreateRequest {
  public BrowseEvent browseEvent;
  public DownloadTask downloadTask;
  public String fileName;
  public TaskCreateListener listener;
  public long fileSize;
  public String savePath;
  public String url;
  public String refUrl;
  public String title;

  {
    title = "";
    url = "";
    savePath = "";
    fileSize = 0L;
    fileName = null;
  }
}
