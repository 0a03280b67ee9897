/*
 * Holds audio records in memory keyed by lower-cased uri, so uris that differ only in letter case
 * share one entry and the last one added wins. getRecords hands out a new list sorted by the
 * shared FileSortOrder.
 */
package com.eltetix.videobox.myfiles.index;

import com.eltetix.common.database.model.AudioRecord;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class AudioRecordCache {
    
    ConcurrentHashMap<String, AudioRecord> records = new ConcurrentHashMap<>();
    
    public final void addRecords(List<AudioRecord> records) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        for (AudioRecord record : records) {
            String uri = record.getUri();
            this.records.put(uri.toLowerCase(), record);
        }
    }

    /**
     * Expects a non-null list. Keys are lower-cased the same way as in addRecords so that removals
     * match.
     */
    public final void removeRecords(List<AudioRecord> records){
        for(AudioRecord record:records){
            String uri=record.getUri().toLowerCase();
            this.records.remove(uri);
        }
    }

    public final List<AudioRecord> getRecords() {
        List<AudioRecord> list = new ArrayList<>(records.values());
        FileSortOrder.getInstance().sortRecords(list);
        return list;
    }
}
