/*
 * Sets the visit count to zero for every history row whose Host contains the given text, leaving
 * the rows in place.
 */
package com.eltetix.videobox.web.browser.history;

import android.text.TextUtils;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.HistoryWebsiteInfoDao;
import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public final class ResetVisitTimeByHostTask implements Runnable {

    final HistoryManager manager;

    final String host;

    public ResetVisitTimeByHostTask(HistoryManager manager, String host) {
        this.manager = manager;
        this.host = host;
    }

    @Override
    public void run() {
        HistoryWebsiteInfoDao historyDao = GreenDaoDatabase.getInstance().getDaoSession().
                getHistoryWebsiteInfoDao();
        // An empty host would match every row through the LIKE pattern, so the task returns before
        // querying.
        if (historyDao == null || TextUtils.isEmpty(host)) {
            return;
        }
        // Substring match: host "video" builds the pattern %video% and matches any stored Host
        // containing it. The descending visit count order does not change which rows are reset.
        List<HistoryWebsiteInfo> lsit = historyDao.queryBuilder()
                .orderDesc(HistoryWebsiteInfoDao.Properties.VisitTime)
                .where(new WhereCondition.PropertyCondition(HistoryWebsiteInfoDao.Properties.Host, " LIKE ?", "%" + host + "%")).
                        build().list();
        if (!CollectionUtils.isEmpty(lsit)) {
            for (HistoryWebsiteInfo info : lsit) {
                info.setVisitTime(0);
                // Each row is written in its own transaction.
                historyDao.insertOrReplaceInTx(info);
            }
        }
    }

}
