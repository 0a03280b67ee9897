/*
 * Reloads both record caches from storage, releases callbacks that were waiting for the load, and
 * then requests a forced scan. The caches are cleared and refilled before the scan is posted, so
 * the scan's results are compared with the stored records and not with an empty cache.
 */
package com.eltetix.videobox.myfiles.index;

import com.eltetix.x.common.executor.ThreadPools;

/**
 * 重置保存的扫描数据
 */
public final class ScanResetTask implements Runnable {
    final MediaScanner scanner;

    public ScanResetTask(MediaScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        scanner.hasLoaded = true;
        scanner.pendingRescan = false;

        // 清空缓存记录
        VideoRecordCache v = scanner.videoStore;
        v.plainRecords.clear();
        v.encryptedRecords.clear();

        // 批量存进数据
        v.addRecords(VideoRecords.loadAll());
        scanner.audioStore.records.clear();
        scanner.audioStore.addRecords(AudioRecordDaoHelper.loadAll());

        // 通知等待中的回调
        if (!scanner.pendingCallbacks.isEmpty()) {
            MediaScanner.ScanCallback[] callbacks = new MediaScanner.ScanCallback[scanner.pendingCallbacks.size()];
            // The callbacks are copied into an array before the list is cleared, so the posted
            // ScanNotifyTask keeps them.
            callbacks = scanner.pendingCallbacks.toArray(callbacks);

            if (callbacks != null && callbacks.length != 0) {
                ThreadPools.postToMain(new ScanNotifyTask(scanner, callbacks));
            }

            scanner.pendingCallbacks.clear();
        }

        // 重新扫描文件
        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                scanner.startScan(true);
            }
        });
    }
}
