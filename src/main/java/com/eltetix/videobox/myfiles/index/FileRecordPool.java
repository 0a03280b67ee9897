package com.eltetix.videobox.myfiles.index;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Reuses ScanItems between scans; ScanProcessor resets items and offers them back to freeItems.
 */
final class FileRecordPool {
    final ConcurrentLinkedQueue<ScanItem> freeItems = new ConcurrentLinkedQueue<>();

    private static final FileRecordPool instance = new FileRecordPool();

    static FileRecordPool getInstance() {
        return instance;
    }

    ScanItem obtain() {
        ScanItem item = freeItems.poll();
        return item == null ? new ScanItem() : item;
    }
}
