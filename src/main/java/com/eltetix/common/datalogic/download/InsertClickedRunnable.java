/*
 * Runnable that the reporter queues to persist one clicked key as a record. Because it uses
 * insertOrReplace, saving the same key twice overwrites the row instead of adding a second one.
 */
package com.eltetix.common.datalogic.download;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.model.DownloadClickedRecord;

final class InsertClickedRunnable implements Runnable {
    final DownloadClickCache cache;
    final String key;

    InsertClickedRunnable(DownloadClickCache cache, String key) {
        this.cache = cache;
        this.key = key;
    }

    @Override
    public final void run() {
        DownloadClickedRecord record = new DownloadClickedRecord(this.key);
        GreenDaoDatabase.getInstance().getDaoSession().getDownloadClickedRecordDao().insertOrReplace(record);
    }
}
