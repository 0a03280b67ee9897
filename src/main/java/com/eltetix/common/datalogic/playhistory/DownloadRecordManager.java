/*
 * Manages play-history records in the GreenDao database. It looks records up by a normalised URI,
 * saves playback progress asynchronously, deletes records by URI and loads all of them into an
 * in-memory map. Database access goes through getDao, which returns null instead of throwing, and
 * each caller checks for that null.
 */
package com.eltetix.common.datalogic.playhistory;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.PlayHistoryRecordDao;
import com.eltetix.common.database.model.PlayHistoryRecord;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.util.UrlCodec;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DownloadRecordManager {
    private static final DownloadRecordManager instance = new DownloadRecordManager();

    public Map<String, PlayHistoryRecord> records = new HashMap<>();

    public static DownloadRecordManager getInstance() {
        return instance;
    }

    public static String normalizeUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        // Only URIs on the local loopback host are rewritten to their decoded path; for example,
        // that host serving /music/a.mp3 becomes /music/a.mp3, while any other URI is returned
        // unchanged.
        if (!uri.contains("http://127.0.0.1")) {
            return uri;
        }
        String localPath = toLocalPath(uri);
        // Falls back to the original URI when no path could be extracted, so a failed parse never
        // yields an empty key.
        if (!TextUtils.isEmpty(localPath)) {
            return localPath;
        }
        return uri;
    }

    private static String toLocalPath(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return "";
        }
        try {
            String path = Uri.parse(uri).getPath();
            if (!TextUtils.isEmpty(path)) {
                return new File(UrlCodec.decode(path, "UTF-8")).getPath();
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public final PlayHistoryRecord findByUri(String uri) {
        PlayHistoryRecordDao dao = getDao();
        String _uri = normalizeUri(uri);
        if (dao != null && !TextUtils.isEmpty(_uri)) {
            List<PlayHistoryRecord> records = dao.queryBuilder().where(PlayHistoryRecordDao.Properties.Uri.eq(_uri)).build().list();
            // Several rows can share one URI; only the first one returned is used.
            return (records != null && records.size() > 0) ? records.get(0) : null;
        }
        return null;
    }

    public final void updateProgress(final PlayHistoryRecord record, long playbackPosition, long duration, boolean force) {
        if (record == null) {
            return;
        }

        // The position only moves forward unless forced, so a stale update cannot rewind progress;
        // for example, a saved 30000 with a new 20000 stays 30000 unless force is true.
        if (force || record.getPlaybackPosition() < playbackPosition) {
            record.setPlaybackPosition(playbackPosition);
        }

        // A zero or negative duration counts as unknown and leaves the stored duration in place.
        if (duration > 0) {
            record.setDuration(duration);
        }

        ThreadPools.DbExecutors.executeWrite(new Runnable() {
            @Override
            public void run() {
                PlayHistoryRecordDao dao = getDao();
                if (dao != null && record != null) {
                    // The timestamp is set on the write thread just before saving, and
                    // LoadRecordsTask uses it to order records newest first.
                    record.setLastModifyTime(System.currentTimeMillis());

                    try {
                        dao.insertOrReplace(record);
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }
        });
    }

    public final void remove(final String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        if (getDao() != null) {
            PlayHistoryRecord record = findByUri(uri);
            if (record != null) {
                // Deletes only the first match, synchronously on the caller's thread.
                getDao().delete(record);
            }
        }
    }

    /**
     * Unlike remove, matches each URI as given without normalising it, collects every matching row
     * and deletes them all in one transaction.
     */
    public final synchronized void removeAll(Collection<String> uris) {
        PlayHistoryRecordDao dao = getDao();
        if (dao != null) {
            Set<PlayHistoryRecord> recordSet = new HashSet<>();
            for (String uri : uris) {
                List<PlayHistoryRecord> uriRecords = dao.queryBuilder().where(PlayHistoryRecordDao.Properties.Uri.eq(uri)).build().list();
                if (uriRecords != null && uriRecords.size() > 0) {
                    recordSet.addAll(uriRecords);
                }
            }
            if (!recordSet.isEmpty()) {
                dao.deleteInTx(recordSet);
            }
        }
    }

    @Nullable
    final synchronized PlayHistoryRecordDao getDao() {
        PlayHistoryRecordDao dao = null;
        try {
            // Any failure in opening the database or session is logged and turned into a null
            // return.
            dao = GreenDaoDatabase.getInstance().getDaoSession().getPlayHistoryRecordDao();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dao;
    }

    public final void loadAll(PlayHistoryListener<List<PlayHistoryRecord>> listener) {
        // The query runs on the read executor, so the listener is called on that thread.
        ThreadPools.DbExecutors.executeRead(new LoadRecordsTask(this, listener));
    }

    public interface PlayHistoryListener<T> {
        void onResult(@Nullable T result);
    }
}
