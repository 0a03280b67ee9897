/*
 * Replaces the whole video record table with the given collection: it clears each record's id,
 * then deletes all rows and inserts the records in a single transaction.
 */
package com.eltetix.videobox.myfiles.index;

import com.eltetix.common.database.dao.VideoRecordDao;
import com.eltetix.common.database.model.VideoRecord;

import java.util.Collection;

final class ReplaceRunnable implements Runnable {

    final Collection records;

    ReplaceRunnable(Collection records) {
        this.records = records;
    }

    @Override
    public final void run() {
        final VideoRecordDao dao = VideoRecords.getDao();
        if (dao != null) {
            // Clearing ids lets the inserts take new keys; the caller's record objects are changed
            // in place.
            for (VideoRecord videoRecord : (Collection<VideoRecord>) records) {
                videoRecord.setId(null);
            }
            dao.getSession().runInTx(new Runnable() {
                @Override
                public final void run() {
                    dao.deleteAll();
                    for (VideoRecord record : (Collection<VideoRecord>) records) {
                        dao.insert(record);
                    }
                }
            });
        }
    }
}
