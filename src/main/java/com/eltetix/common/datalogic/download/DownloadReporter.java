/*
 * Contract for reporting a download event with its resource id, URL, size, MIME type and an
 * optional task.
 */
package com.eltetix.common.datalogic.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface DownloadReporter {
    void report(Context context, String id, String url, long size, String mime, @NonNull BrowseEvent event, @Nullable DownloadTask task);
}
