/*
 * Keeps VideoRecords in two concurrent maps keyed by the lowercased URI, split by whether the
 * record is encrypted. Adding a record with the same URI in any letter case replaces the earlier
 * one. Removal looks in the plain map first and then in the encrypted one.
 */
package com.eltetix.videobox.myfiles.index;

import com.eltetix.common.database.model.VideoRecord;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：视频信息缓存管理：
 * 1、临时添加文件记录；
 * 2、内存保留所有文件记录；
 * 3、排序已存在的的文件记录
 */
public final class VideoRecordCache {

    ConcurrentHashMap<String, VideoRecord> plainRecords = new ConcurrentHashMap<>();
    ConcurrentHashMap<String, VideoRecord> encryptedRecords = new ConcurrentHashMap<>();


    public final void addRecords(List<VideoRecord> records) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        for (final VideoRecord record : records) {
            if (record.isHasEncrypt()) {
                // getUri must not return null, since toLowerCase is called on it.
                encryptedRecords.put(record.getUri().toLowerCase(), record);
            } else {
                plainRecords.put(record.getUri().toLowerCase(), record);
            }
        }
    }


    public final void removeRecords(List<VideoRecord> records) {
        for (final VideoRecord record : records) {
            removeRecord(record);
        }
    }

    public final VideoRecord removeRecord(VideoRecord record) {
        return removeRecordByUri(record.getUri());
    }

    public final VideoRecord removeRecordByUri(String uri) {
        final VideoRecord deleted;
        uri = uri.toLowerCase();
        deleted = plainRecords.remove(uri);
        if (deleted == null) {
            return encryptedRecords.remove(uri);
        }
        return deleted;
    }

    /**
     * Returns a new sorted list of plain records only; encrypted records are never included.
     */
    public final List<VideoRecord> getAllRecords() {
        List<VideoRecord> list = new ArrayList<>(plainRecords.values());
        FileSortOrder.getInstance().sortRecords(list);
        return list;
    }
}
