/*
 * Replaces the whole audio table with the given records.
 */
package com.eltetix.videobox.myfiles.index;

import com.eltetix.common.database.dao.AudioRecordDao;
import com.eltetix.common.database.model.AudioRecord;

import java.util.Collection;

final class AudioRecordReplaceRunnable implements Runnable {
    final Collection<AudioRecord> records;
    
    AudioRecordReplaceRunnable(Collection<AudioRecord> records) {
        this.records = records;
    }
    
    @Override
    public final void run() {
        final AudioRecordDao dao = AudioRecordDaoHelper.getDao();
        if (dao == null) {
            return;
        }
        for (AudioRecord r : records) {
            // Ids are cleared so each insert gets a new key after deleteAll. These are the same
            // objects the caller holds, so their in-memory ids become null too.
            r.setId(null);
        }
        // Deletion and inserts share one transaction, so a failed insert rolls back the deletion
        // as well.
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                dao.deleteAll();
                for(AudioRecord r : records){
                    dao.insert(r);
                }
            }
        });
    }
}
