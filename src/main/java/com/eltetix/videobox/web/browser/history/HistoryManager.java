/*
 * Records browsed pages into the history table and offers executors and listener types for the
 * history tasks. addVisit filters repeats in memory, then on the database write executor it either
 * bumps the visit count of the row with the same Host value or inserts a new row. This write and
 * the query and reset tasks lock on HistoryManager.class, so they do not interleave.
 * MainThreadListener re-posts task results to the main looper.
 */
package com.eltetix.videobox.web.browser.history;

import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.HistoryWebsiteInfoDao;
import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.x.common.executor.ThreadPools;

import java.util.HashMap;
import java.util.List;

public class HistoryManager {

    public static final String TAG = "a";

    private static HistoryManager instance;

    /**
     * Last recorded time per url, kept in memory only, so the 5 second filter starts over when the
     * process restarts.
     */
    private HashMap<String, Long> lastVisitTimes = new HashMap<>();

    private HistoryManager() {
    }

    public static HistoryManager getInstance() {

        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    instance = new HistoryManager();
                }
            }
        }
        return instance;
    }

    public final void addVisit(String url, String name) {

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return;
        }
        long now = System.currentTimeMillis();

        // An unseen url counts as last visited at time 0, so its first visit always passes the
        // filter.
        long tVisitTime = 0;
        Long lastVisit = lastVisitTimes.get(url);
        if (lastVisit != null) {
            tVisitTime = lastVisit;
        }

        // ignore repeated visits of the same url within 5 seconds
        if (now - tVisitTime < 5000) {
            return;
        } else {
            // Only recorded visits update the time. Visits at 10000, 12000 and 15500 ms record the
            // first and the third: 12000 is skipped, and 15500 - 10000 = 5500.
            lastVisitTimes.put(url, now);
        }

        // The parsed host, falling back to the whole url when Uri finds none, only decides whether
        // to record; the row's Host field is set to the full url.
        String host = "";
        if (!TextUtils.isEmpty(url)) {
            host = Uri.parse(url).getHost();
            if (host != null && !host.equals("")) {
            } else {
                host = url;
            }
        }
        if (TextUtils.isEmpty(host)) {
            return;
        }

        final HistoryWebsiteInfo historyInfo = new HistoryWebsiteInfo();
        historyInfo.setOperateTime(now);
        historyInfo.setWebsiteName(name);
        historyInfo.setHost(url);

        if (!TextUtils.isEmpty(historyInfo.getHost())) {
            runOnIoExecutor(new Runnable() {

                @Override
                public void run() {
                    synchronized (HistoryManager.class) {
                        int visitTime = 1;

                        HistoryWebsiteInfoDao historyDao =
                                GreenDaoDatabase.getInstance().getDaoSession()
                                        .getHistoryWebsiteInfoDao();
                        if (historyDao == null) {
                            return;
                        }

                        try {
                            // Looks up by Host equality, and Host holds the full url, so there is
                            // one row per distinct url; unique() expects at most one match.
                            HistoryWebsiteInfo oldInfo =
                                    historyDao.queryBuilder().where(HistoryWebsiteInfoDao.Properties.Host
                                            .eq(historyInfo.getHost()))
                                            .build().unique();
                            if (oldInfo != null) {
                                // Reusing the old id makes insertOrReplace overwrite that row, so
                                // a count of 3 becomes 4 along with the new time and name.
                                visitTime = oldInfo.getVisitTime() + 1;
                                historyInfo.setVisitTime(visitTime);
                                historyInfo.setId(oldInfo.getId());
                                historyDao.insertOrReplaceInTx(historyInfo);
                            } else {
                                historyInfo.setVisitTime(visitTime);
                                historyDao.insert(historyInfo);
                            }
                        } catch (SQLiteException e) {
                            // An SQLite error drops this visit. The in-memory time is already
                            // updated, so a retry within 5 seconds is still skipped.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes go to the database write executor and reads to the read executor.
     */
    public static void runOnIoExecutor(Runnable runnable) {
        ThreadPools.DbExecutors.executeWrite(runnable);
    }

    public static void runOnWorkerExecutor(Runnable runnable) {
        ThreadPools.DbExecutors.executeRead(runnable);
    }

    public interface HistoryCallback {
    }

    public interface ResultListener {
        void onLoaded(List<HistoryWebsiteInfo> websiteInfos);
        void onEmpty();
    }

    /**
     * Wraps a listener so that results from a background task are delivered on the main thread, in
     * post order.
     */
    public static final class MainThreadListener implements ResultListener {

        ResultListener listener;

        private Handler mainHandler = new Handler(Looper.getMainLooper());

        public MainThreadListener(ResultListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onLoaded(final List<HistoryWebsiteInfo> websiteInfos) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    listener.onLoaded(websiteInfos);
                }
            });
        }

        @Override
        public final void onEmpty() {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    listener.onEmpty();
                }
            });
        }
    }

}
