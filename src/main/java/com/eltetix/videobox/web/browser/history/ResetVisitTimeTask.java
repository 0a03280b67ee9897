/*
 * Zeroes the stored visit count of every history row operated on after a given time and passes
 * those rows, with their previous counts, to the listener. It runs under the HistoryManager.class
 * lock, and the listener is called on the executing thread while that lock is held.
 */
package com.eltetix.videobox.web.browser.history;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.HistoryWebsiteInfoDao;
import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public final class ResetVisitTimeTask implements Runnable {

    final HistoryManager manager;

    final HistoryManager.ResultListener listener;

    final long since;

    public ResetVisitTimeTask(HistoryManager manager, long since, HistoryManager.ResultListener listener) {
        this.manager = manager;
        this.since = since;
        this.listener = listener;
    }

    @Override
    public final void run() {
        synchronized (HistoryManager.class) {
            HistoryWebsiteInfoDao historyDao =
                    GreenDaoDatabase.getInstance().getDaoSession().getHistoryWebsiteInfoDao();
            if (historyDao == null) {
                return;
            }

            // OperateTime must be strictly greater than since, and results are ordered with the
            // highest visit count first.
            List<HistoryWebsiteInfo> lsit = historyDao.queryBuilder()
                    .orderDesc(HistoryWebsiteInfoDao.Properties.VisitTime)
                    .where(new WhereCondition.PropertyCondition(HistoryWebsiteInfoDao.Properties.OperateTime, ">?", since)).build().list();
            if (!CollectionUtils.isEmpty(lsit)) {
                // store zero visit times but hand the original values to the listener
                for (HistoryWebsiteInfo info : lsit) {
                    int oldVisitTime = info.getVisitTime();
                    info.setVisitTime(0);
                    historyDao.insertOrReplaceInTx(info);
                    // A row saved with count 5 is stored as 0, yet the object handed to the
                    // listener still holds 5.
                    info.setVisitTime(oldVisitTime);
                }
                listener.onLoaded(lsit);
            } else {
                listener.onEmpty();
            }
        }
    }

}
