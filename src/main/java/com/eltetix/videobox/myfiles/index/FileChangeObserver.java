/*
 * Keeps the in-memory video and audio caches and their database tables in line with file scan
 * events. Each scan batch is turned into records asynchronously by ScanProcessor and merged into
 * the caches. The uris seen across a scan are collected in processedUris. On the batch that
 * finishes the scan, cached records that were not seen are pruned, both tables are rewritten from
 * the caches, and the MediaScanner is told the scan is complete. Added items go straight into the
 * caches and tables, and removed items are taken out of the video cache only.
 */
package com.eltetix.videobox.myfiles.index;

import com.eltetix.common.database.model.AudioRecord;
import com.eltetix.common.database.model.VideoRecord;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FileChangeObserver implements FileScanController.FileScanListener {
    /**
     * Grows across the batches of one scan and is emptied only after the final batch has been
     * processed.
     */
    Set<String> processedUris = new HashSet<>();
    VideoRecordCache videoCache;
    AudioRecordCache audioCache;
    MediaScanner callback;

    public FileChangeObserver(VideoRecordCache videoRecordCache, AudioRecordCache audioCache, MediaScanner callback) {
        this.videoCache = videoRecordCache;
        this.audioCache = audioCache;
        this.callback = callback;
    }

    @Override
    public final void onScanUpdated(final boolean isAllSearchFinished, final boolean needNotify, final List<ScanItem> items) {
        DebugLog.log("CustomSDCardFileChangeObserver onDataFound()");
        if (!CollectionUtils.isEmpty(items)) {
            for (ScanItem e : items) {
                String uri = e.uri.toLowerCase();
                // A uri is marked as seen before processing, whether or not processing yields a
                // record for it. It is lower-cased to match the cache keys.
                processedUris.add(uri);
            }
        }
        ScanProcessor.processAsync(videoCache, audioCache, items, new ScanProcessor.ProcessCallback() {
            @Override
            public void onProcessed(List<VideoRecord> videoRecords, List<AudioRecord> audioRecords) {
                DebugLog.log("CustomSDCardFileChangeObserver onDataFound () onProcessComplete()");
                videoCache.addRecords(videoRecords);
                audioCache.addRecords(audioRecords);
                // Example: the cache holds a.mp4 and b.mp4 and the batches report only A.MP4. Here
                // b.mp4 is absent from the set, so it leaves the cache and the rewritten tables.
                if (isAllSearchFinished) {
                    List<VideoRecord> videoRecordsList = new ArrayList<>();
                    for (VideoRecord record : videoCache.getAllRecords()) {
                        if (!processedUris.contains(record.getUri().toLowerCase())) {
                            videoRecordsList.add(record);
                        }
                    }
                    videoCache.removeRecords(videoRecordsList);
                    List<AudioRecord> audioRecordsList = new ArrayList<>();
                    for (AudioRecord record : audioCache.getRecords()) {
                        if (!processedUris.contains(record.getUri().toLowerCase())) {
                            audioRecordsList.add(record);
                        }
                    }
                    audioCache.removeRecords(audioRecordsList);
                    processedUris.clear();
                    List<VideoRecord> allVideoRecords = videoCache.getAllRecords();
                    // The tables are rewritten after pruning, so each one holds exactly the cached
                    // records.
                    ThreadPools.DbExecutors.executeWrite(new ReplaceRunnable(allVideoRecords));
                    List<AudioRecord> allAudioRecords = audioCache.getRecords();
                    ThreadPools.DbExecutors.executeWrite(new AudioRecordReplaceRunnable(allAudioRecords));
                    callback.notifyScanResult(true, true);
                } else {
                    boolean emptyVideos = CollectionUtils.isEmpty(videoRecords);
                    boolean emptyAudios = CollectionUtils.isEmpty(audioRecords);
                    // Intermediate batches notify only if the caller asked for it or the batch
                    // produced records.
                    if (needNotify || !emptyVideos || !emptyAudios) {
                        callback.notifyScanResult(false, needNotify);
                    }
                }
            }
        });
    }

    @Override
    public final void onItemsRemoved(List<ScanItem> removedItems) {
        DebugLog.log("CustomSDCardFileChangeObserver onDataRemoved()");
        List<VideoRecord> removedRecords = new ArrayList<>();
        for (ScanItem item : removedItems) {
            // A uri the video cache doesn't hold gives null and is skipped. Listeners are notified
            // only if at least one record was removed.
            VideoRecord removed = videoCache.removeRecordByUri(item.uri);
            if (removed != null) {
                removedRecords.add(removed);
            }
        }
        if (!CollectionUtils.isEmpty(removedRecords)) {
            VideoRecords.removeRecords(removedRecords);
            callback.notifyListeners();
        }
    }

    @Override
    public final void onItemsAdded(List<ScanItem> items) {
        DebugLog.log("CustomSDCardFileChangeObserver onDataAdded()");
        ScanProcessor.processAsync(videoCache, audioCache, items, new ScanProcessor.ProcessCallback() {
            @Override
            public void onProcessed(List<VideoRecord> videoRecords, List<AudioRecord> audioRecords) {
                if (!CollectionUtils.isEmpty(videoRecords)) {
                    // Database writes are queued before the cache update, and one notification
                    // covers both kinds.
                    ThreadPools.DbExecutors.executeWrite(new InsertRunnable(videoRecords));
                    videoCache.addRecords(videoRecords);
                }
                if (!CollectionUtils.isEmpty(audioRecords)) {
                    ThreadPools.DbExecutors.executeWrite(new AudioRecordInsertRunnable(audioRecords));
                    audioCache.addRecords(audioRecords);
                }
                if (!CollectionUtils.isEmpty(videoRecords) || !CollectionUtils.isEmpty(audioRecords)) {
                    callback.notifyListeners();
                }
            }
        });
    }
}
