package com.eltetix.videobox.myfiles.index;

/**
 * Runs on the main thread with the callbacks captured when it was posted.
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
    }
}
