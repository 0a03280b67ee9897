/*
 * A process-wide cache, shared through getInstance, maps urls to SniffResults and treats entries
 * older than two minutes as absent. Entries sit in an LruCache of at most 50 keys, so the least
 * recently used one is evicted beyond that. Every method is synchronized on the instance, and
 * contains is just a non-null getInfo.
 */
package com.eltetix.videobox.crack.engine;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LruCache;

import com.eltetix.videobox.web.browser.sniff.SniffResult;

public final class SniffCache {
    private static final SniffCache instance = new SniffCache();
    private LruCache<String, CacheEntry<SniffResult>> entries;
    public SniffCache() {
        this.entries = new LruCache<>(50);
    }

    public static SniffCache getInstance() {
        return instance;
    }

    public final synchronized SniffResult getInfo(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        SniffResult sniffInfo = null;
        CacheEntry<SniffResult> cacheEntry = this.entries.get(key);
        // An entry expires once elapsed realtime since storing reaches ttl; e.g. stored at 10,000
        // ms and read at 130,000 ms gives 120,000, equal to ttl, so null is returned. Expired
        // entries stay until replaced or evicted.
        if (!(cacheEntry == null || SystemClock.elapsedRealtime() - cacheEntry.timestamp >= cacheEntry.ttl)) {
            sniffInfo = cacheEntry.value;
        }
        return sniffInfo;
    }

    public final synchronized void putInfo(String url, SniffResult ytVideoInfo) {
        if (url != null) {
            // Storing under the same url replaces the old entry and restarts its two minutes.
            CacheEntry<SniffResult> cacheEntry = new CacheEntry<>(url, ytVideoInfo);
            this.entries.put(url, cacheEntry);
        }
    }

    public final synchronized boolean contains(String url) {
        return getInfo(url) != null;
    }

    /**
     * Cached value that expires after {@link #ttl} milliseconds; equality is by key.
     */
    private static final class CacheEntry<T> {
        long ttl = 120000L;
        @NonNull
        String key;
        T value;
        long timestamp;

        CacheEntry(@NonNull String key, T value) {
            this.key = key;
            this.value = value;
            this.timestamp = SystemClock.elapsedRealtime();
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o != null && getClass() == o.getClass()) {
                CacheEntry other = (CacheEntry) o;
                return key.equals(other.key);
            }
            return false;
        }

        @Override
        public final int hashCode() {
            return key.hashCode();
        }
    }
}
