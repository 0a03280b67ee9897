/*
 * Singleton front for the search-history table. Writes and deletes run on the database write
 * executor and reads on the read executor; results reach callers on those executor threads.
 * addKeyword stores a keyword with the current time, trims the table to ten rows by deleting the
 * oldest, then notifies every registered change listener. clear deletes all rows without notifying
 * anyone. Listeners are kept in a copy-on-write list so they can be added or removed while a
 * notification loop runs.
 */
package com.eltetix.videobox.search.history;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.SearchHistoryDao;
import com.eltetix.common.database.model.SearchHistory;
import com.eltetix.x.common.executor.ThreadPools;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 代理
 */
public class SearchHistoryRepository {

    /**
     * Checked after each insert, and only one row is deleted per add. For example, 11 rows after
     * an insert drops the oldest, leaving 10.
     */
    private final int maxSize = 10;
    SearchHistoryStore historyStore = new SearchHistoryStore();

    List<OnHistoryChangeListener> listeners = new CopyOnWriteArrayList<>();

    private SearchHistoryRepository() {
    }

    private static SearchHistoryRepository instance = new SearchHistoryRepository();

    public static SearchHistoryRepository getInstance() {
        return instance;
    }

    public final void addKeyword(final String keyword) {
        ThreadPools.DbExecutors.executeWrite(new Runnable() {
            @Override
            public void run() {
                SearchHistory history = new SearchHistory();
                history.setKeyword(keyword);
                history.setAccessTime(System.currentTimeMillis());
                try {
                    // A failed insert is only printed; trimming and notification still run.
                    GreenDaoDatabase.getInstance().getDaoSession().getSearchHistoryDao().insertOrReplace(history);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // countHistory returns -1 on failure, which never exceeds the limit, so trimming
                // is skipped in that case.
                if (historyStore.countHistory() > maxSize) {
                    // 超出上限时删除最早的一条记录
                    try {
                        QueryBuilder<SearchHistory> builder = GreenDaoDatabase.getInstance().getDaoSession()
                                .getSearchHistoryDao().queryBuilder();
                        builder.orderAsc(SearchHistoryDao.Properties.AccessTime);
                        // Ascending access time puts the oldest row at index 0; an empty list
                        // throws, and the outer catch handles it.
                        SearchHistory oldest = builder.build().list().get(0);
                        try {
                            GreenDaoDatabase.getInstance().getDaoSession().getSearchHistoryDao().delete(oldest);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // Listeners run on the write executor thread, not the main thread.
                for (OnHistoryChangeListener listener : listeners) {
                    listener.onHistoryChanged();
                }
            }
        });
    }

    public final void query(final OnHistoryLoadedListener listener) {
        ThreadPools.DbExecutors.executeRead(new Runnable() {
            @Override
            public void run() {
                List<SearchHistory> list = historyStore.queryHistory();
                // The callback runs on the read executor thread and receives an empty list if the
                // query failed.
                listener.onHistoryLoaded(list);

            }
        });
    }

    public final void clear() {
        ThreadPools.DbExecutors.executeWrite(new Runnable() {
            @Override
            public void run() {
                try {
                    GreenDaoDatabase.getInstance().getDaoSession().getSearchHistoryDao().deleteAll();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void addListener(OnHistoryChangeListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(OnHistoryChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public interface OnHistoryLoadedListener {
        void onHistoryLoaded(List<SearchHistory> historyList);
    }

    public interface OnHistoryChangeListener {
        void onHistoryChanged();
    }
}
