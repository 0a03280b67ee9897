/*
 * Reads play-history records of media type 0, newest first, caches each one in the manager's
 * records map by URI, then passes the list to the listener.
 */
package com.eltetix.common.datalogic.playhistory;

import com.eltetix.common.database.dao.PlayHistoryRecordDao;
import com.eltetix.common.database.model.PlayHistoryRecord;

import java.util.List;

final class LoadRecordsTask implements Runnable {
    final DownloadRecordManager manager;
    final int mediaType;
    final DownloadRecordManager.PlayHistoryListener listener;

    LoadRecordsTask(DownloadRecordManager manager, DownloadRecordManager.PlayHistoryListener listener) {
        this.manager = manager;
        this.mediaType = 0;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // If the database is unavailable, the listener is never called.
        PlayHistoryRecordDao dao = this.manager.getDao();
        if (dao != null) {

            List<PlayHistoryRecord> list = dao
                    .queryBuilder()
                    .where(PlayHistoryRecordDao.Properties.MediaType.eq(this.mediaType))
                    .orderDesc(PlayHistoryRecordDao.Properties.LastModifyTime)
                    .build()
                    .list();

            // For duplicate URIs the map ends up holding the oldest record, because older entries
            // come later in the list and overwrite newer ones.
            if (list != null) {
                for (PlayHistoryRecord record : list) {
                    this.manager.records.put(record.getUri(), record);
                }
            }

            if (this.listener != null) {
                this.listener.onResult(list);
            }
        }
    }
}
