/*
 * Callback that receives a list of DownloadItem objects in one call.
 */
package com.eltetix.videobox.myfiles.download.task;

import java.util.List;

public interface ItemsCallback {
    void onItems(List<DownloadItem> items);
}
