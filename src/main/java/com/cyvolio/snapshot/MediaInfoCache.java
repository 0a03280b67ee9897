/*
 * Keeps per-path media details (duration, size, width, height) in a greenDAO table keyed by uri,
 * so a file need not be parsed again. Both public methods are synchronized on the instance and
 * fetch the DAO anew on each call. If the database can't be reached they return null or do
 * nothing. Saving overwrites the row for that path or inserts one.
 */
package com.cyvolio.snapshot;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.eltetix.common.database.GreenDaoDatabase;
import com.eltetix.common.database.dao.MediaInfoRecordDao;
import com.eltetix.common.database.model.MediaInfoRecord;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 缓存视频信息 size、duration等, 通过 greendao 数据库缓存
 */
public final class MediaInfoCache {

    /**
     * 获取缓存的媒体信息
     */
    public final synchronized MediaInfoRecord getMediaInfo(String path) {
        // Returns null when the DAO is unavailable, the path is empty, or no row has that uri.
        return queryRecord(getDao(), path);
    }

    /**
     * 保存媒体信息
     */
    public final synchronized void saveMediaInfo(String path, MediaInfoRecord info) {
        MediaInfoRecordDao dao = getDao();
        if (dao == null) {
            return;
        }
        // Reusing the found record keeps its id, so insertOrReplace overwrites that row instead of
        // adding a second one.
        MediaInfoRecord record = queryRecord(dao, path);
        if (record == null) {
            record = new MediaInfoRecord();
            record.setUri(path);
        }
        record.setDuration(info.getDuration());
        record.setSize(info.getSize());
        record.setWidth(info.getWidth());
        record.setHeight(info.getHeight());
        record.setLastModifyTime(System.currentTimeMillis());

        // 超过 5000 条记录, 删除重建
        QueryBuilder queryBuilder = dao.queryBuilder();
        // When more than 5000 rows exist, every row is deleted and the id is cleared so the record
        // goes in fresh as the only row.
        if (queryBuilder.count() > 5000) {
            dao.deleteAll();
            record.setId(null);
        }
        dao.insertOrReplace(record);
    }

    private static MediaInfoRecordDao getDao() {
        // Any exception while opening the database yields null.
        try {
            return GreenDaoDatabase.getInstance().getDaoSession().getMediaInfoRecordDao();
        } catch (Exception ignored) {}
        return null;
    }

    @Nullable
    private static MediaInfoRecord queryRecord(MediaInfoRecordDao dao, String key) {
        if (dao == null || TextUtils.isEmpty(key)) {
            return null;
        }
        List<MediaInfoRecord> list = dao
                .queryBuilder()
                .where(MediaInfoRecordDao.Properties.Uri.eq(key))
                .build()
                .list();
        // If several rows share a uri, the first in the list is used.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
}
