/*
 * Deletes the files of a list of VideoRecords, then updates the cache, the database and the
 * listeners for those that were deleted. A file whose deletion fails keeps its cached record and
 * its download record. Database removal, time sync and the listener update run once per batch, and
 * only if at least one file was deleted.
 */
package com.eltetix.videobox.myfiles.index;

import com.eltetix.common.database.model.VideoRecord;
import com.eltetix.common.datalogic.playhistory.DownloadRecordManager;
import com.eltetix.videobox.util.TimeSyncManager;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.app.common.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量删除文件
 */
public final class ScanSaveTask implements Runnable {
    final MediaScanner scanner;
    final List items;
    final MediaScanner.ScanObserver callback;

    public ScanSaveTask(MediaScanner scanner, List items, MediaScanner.ScanObserver callback) {
        this.scanner = scanner;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList<VideoRecord> deleted = new ArrayList<>(this.items.size());
        for (Object client : this.items) {
            // The list is raw, so any element that is not a VideoRecord throws ClassCastException
            // here and stops the batch.
            VideoRecord record = (VideoRecord) client;
            if (FileUtils.deleteRecursively(record.getUri())) {
                scanner.videoStore.removeRecord(record);
                deleted.add(record);

                // 删除文件下载记录
                DownloadRecordManager.getInstance().remove(record.getUri());
            }
        }

        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
            }
        });

        if (deleted.size() > 0) {
            VideoRecords.removeRecords(deleted);
            TimeSyncManager.getInstance().syncTime();
            scanner.notifyListeners();
        }
    }
}
