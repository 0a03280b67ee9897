/*
 * Loads every history row, newest operation first, and reports either the list or emptiness to a
 * listener on the executing thread. It holds the HistoryManager.class lock, so it never sees a
 * visit write or a visit-count reset partway through.
 */
package com.eltetix.videobox.web.browser.history;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.HistoryWebsiteInfoDao;
import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.List;

public final class QueryHistoryTask implements Runnable {

    final HistoryManager manager;

    final HistoryManager.ResultListener listener;

    public QueryHistoryTask(HistoryManager manager, HistoryManager.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void run() {
        synchronized (HistoryManager.class) {
            List<HistoryWebsiteInfo> lsit = null;
            try {
                lsit = GreenDaoDatabase.getInstance().getDaoSession().getHistoryWebsiteInfoDao()
                        .queryBuilder()
                        .orderDesc(HistoryWebsiteInfoDao.Properties.OperateTime)
                        .build().list();
            } catch (Exception e) {
                // A failed query leaves the list null, which is reported through onEmpty just like
                // an empty table.
                e.printStackTrace();
            }
            if (!CollectionUtils.isEmpty(lsit)) {
                listener.onLoaded(lsit);
            } else {
                listener.onEmpty();
            }
        }
    }

}
