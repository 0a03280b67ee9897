/*
 * Writes a batch of audio records in one insert-or-replace transaction, and does nothing when the
 * DAO cannot be obtained.
 */
package com.eltetix.videobox.myfiles.index;

import com.eltetix.common.database.dao.AudioRecordDao;

import java.util.List;

final class AudioRecordInsertRunnable implements Runnable {
    final List records;
    
    AudioRecordInsertRunnable(List records) {
        this.records = records;
    }

    @Override
    public final void run() {
        AudioRecordDao dao = AudioRecordDaoHelper.getDao();
        if (dao != null) {
            dao.insertOrReplaceInTx(records);
        }
    }
}
