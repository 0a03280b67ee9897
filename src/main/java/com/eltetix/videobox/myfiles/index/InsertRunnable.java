/*
 * Saves a list of records through the video record DAO in one insert-or-replace transaction.
 */
package com.eltetix.videobox.myfiles.index;

import com.eltetix.common.database.dao.VideoRecordDao;

import java.util.List;

final class InsertRunnable implements Runnable {

    final List records;

    InsertRunnable(List records) {
        this.records = records;
    }

    @Override
    public final void run() {
        final VideoRecordDao dao = VideoRecords.getDao();
        // Without a DAO the batch is not written.
        if (dao != null) {
            dao.insertOrReplaceInTx(records);
        }
    }
}
