/*
 * Static reads of the search-history table: queryHistory returns every row with the newest access
 * time first, and countHistory returns the row count. Both catch every Throwable and return a
 * fallback instead of failing, an empty list or -1.
 */
package com.eltetix.videobox.search.history;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.SearchHistoryDao;
import com.eltetix.common.database.model.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储类 用读数据库的方式读取数据并返回
 */
public final class SearchHistoryStore {

    static List<SearchHistory> queryHistory() {
        List<SearchHistory> historyList = new ArrayList<>();
        try {
            historyList = GreenDaoDatabase.getInstance().getDaoSession().getSearchHistoryDao()
                    .queryBuilder().orderDesc(SearchHistoryDao.Properties.AccessTime)
                            .build()
                            .list();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return historyList;
    }

    public static int countHistory() {
        try {
            // A null session also produces -1.
            if (GreenDaoDatabase.getInstance().getDaoSession() != null) {
                long count;

                count = GreenDaoDatabase.getInstance().getDaoSession()
                        .getSearchHistoryDao().count();
                return (int) count;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return -1;
    }

}
