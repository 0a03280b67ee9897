/*
 * Gives this package the video record DAO from the shared greenDAO database, and offers a blocking
 * load of every record and a background bulk delete. getDao catches any failure, logs it and
 * returns null, so every caller checks for null. loadAll instead polls until a DAO appears.
 * removeRecords queues its work on the database write executor and deletes inside one transaction.
 */
package com.eltetix.videobox.myfiles.index;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.VideoRecordDao;
import com.eltetix.common.database.model.VideoRecord;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.log.DebugLog;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.List;

public final class VideoRecords {

    static VideoRecordDao getDao() {
        try {
            return GreenDaoDatabase.getInstance().getDaoSession().getVideoRecordDao();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return null;
    }

    public static List<VideoRecord> loadAll() {
        VideoRecordDao videoRecordDao = getDao();
        // The database may not be ready yet, so wait until the dao is available
        while (videoRecordDao == null) {
            videoRecordDao = getDao();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return videoRecordDao != null ? videoRecordDao.loadAll() : null;
    }

    public static void removeRecords(final List<VideoRecord> records) {
        // Null or empty input returns before any task is queued.
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        ThreadPools.DbExecutors.executeWrite(new Runnable() {
            @Override
            public final void run() {
                final VideoRecordDao dao = getDao();
                if (dao != null) {
                    dao.getSession().runInTx(new Runnable() {
                        @Override
                        public final void run() {
                            for (VideoRecord record : records) {
                                // Records with no key are skipped, so only rows that have an id
                                // reach delete.
                                if (dao.getKey(record) != null) {
                                    dao.delete(record);
                                }
                            }
                        }
                    });
                }
            }
        });
    }
}
