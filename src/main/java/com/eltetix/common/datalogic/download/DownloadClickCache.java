/*
 * Holds a process-wide LRU set of clicked resource keys, capped at 50 entries, which the download
 * reporter fills.
 */
package com.eltetix.common.datalogic.download;

import android.util.LruCache;

public final class DownloadClickCache {
    final LruCache<String, Boolean> clicked = new LruCache<>(50);
    @SuppressWarnings("unused")
    private LruCache<Object, Object> extras = new LruCache<>(4);

    static final class InstanceHolder {
        static DownloadClickCache instance = new DownloadClickCache();
    }

    private DownloadClickCache() {
    }
}
