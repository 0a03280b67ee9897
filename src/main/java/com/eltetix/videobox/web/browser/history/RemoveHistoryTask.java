/*
 * Deletes the single history row whose Host equals the given value, swallowing any database error.
 */
package com.eltetix.videobox.web.browser.history;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.HistoryWebsiteInfoDao;
import com.eltetix.common.database.model.HistoryWebsiteInfo;

public final class RemoveHistoryTask implements Runnable {

    final HistoryManager manager;

    final String host;

    final HistoryManager.HistoryCallback callback;

    public RemoveHistoryTask(HistoryManager manager, String host) {
        this.manager = manager;
        this.host = host;
        this.callback = null;
    }

    @Override
    public final void run() {
        try {
            HistoryWebsiteInfoDao historyDao =
                    GreenDaoDatabase.getInstance().getDaoSession().getHistoryWebsiteInfoDao();

            // Exact match on Host, which addVisit fills with the full url, so the caller must pass
            // that stored value; when no row matches, nothing is deleted.
            HistoryWebsiteInfo existed = historyDao.queryBuilder()
                    .where(HistoryWebsiteInfoDao.Properties.Host.eq(host))
                    .build().unique();
            if (existed != null) {
                historyDao.delete(existed);
            }
        } catch (Exception e) {
            // Any failure is printed and the task ends without notice.
            e.printStackTrace();
        }
    }

}
