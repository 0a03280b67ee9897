/*
 * Gets the audio record DAO from the shared GreenDao database and loads every stored audio row.
 */
package com.eltetix.videobox.myfiles.index;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.AudioRecordDao;
import com.eltetix.common.database.model.AudioRecord;
import com.eltetix.x.common.log.DebugLog;

import java.util.List;

/**
 * AudioRecordDao操作类
 */

public final class AudioRecordDaoHelper {
    /**
     * Any exception while opening the session is logged and turned into null, so every caller has
     * to check the result.
     */
    static AudioRecordDao getDao() {
        AudioRecordDao audioRecordDao = null;
        try {
            final GreenDaoDatabase instance = GreenDaoDatabase.getInstance();
            audioRecordDao = instance.getDaoSession().getAudioRecordDao();
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return audioRecordDao;
    }

    public static List<AudioRecord> loadAll(){
        AudioRecordDao dao=getDao();
        // Polls every 50 ms with no limit, so the calling thread waits until the database becomes
        // available. An interrupt is printed and polling continues.
        while (dao==null){
            dao=getDao();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        List<AudioRecord> audioRecordArrayList=null;
        if (dao != null) {
          audioRecordArrayList = dao.loadAll();
        }
        return audioRecordArrayList;
    }

}
