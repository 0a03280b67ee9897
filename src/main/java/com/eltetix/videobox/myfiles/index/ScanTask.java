/*
 * Base for scan tasks. Subclasses do their work in start2 and hand each batch to publish, which
 * keeps it in results and passes a copy to the optional callback.
 */
package com.eltetix.videobox.myfiles.index;

import java.util.ArrayList;
import java.util.List;

abstract class ScanTask<T> {
    List<com.eltetix.videobox.myfiles.index.ScanItem> results = new ArrayList<>();
    ScanCallback callback;
    FileRecordPool environment;
    boolean running;
    boolean finished;

    public ScanTask(FileRecordPool environment) {
        this.environment = environment;
    }

    public final void publish(List<com.eltetix.videobox.myfiles.index.ScanItem> items) {
        results.addAll(items);
        if (callback != null) {
            callback.onResults(new ArrayList<>(items));
        }
    }

    public abstract void start2();

    public interface ScanCallback {
        void onResults(List<ScanItem> results);
    }
}
