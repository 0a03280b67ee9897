package com.eltetix.videobox.myfiles.index;

import com.eltetix.common.database.model.AudioRecord;
import com.eltetix.common.database.model.VideoRecord;

import java.util.List;

/**
 * Runs on the main thread with the callbacks captured when it was posted, and reads the current
 * video and audio records.
 */
final class ScanNotifyTask implements Runnable {
    final MediaScanner scanner;
    final MediaScanner.ScanCallback[] callbacks;

    ScanNotifyTask(MediaScanner scanner, MediaScanner.ScanCallback[] callbacks) {
        this.scanner = scanner;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        List<VideoRecord> videos = scanner.videoStore.getAllRecords();
        List<AudioRecord> audios = scanner.audioStore.getRecords();
    }
}
