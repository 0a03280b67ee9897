/*
 * Holds a process-wide CacheManager singleton that exposes one SpeedCache of String values keyed
 * by Long, together with a static helper that scales byte counts against KB and MB thresholds.
 * SpeedCache wraps an LruCache bounded at 100 entries. It also keeps public hit and miss counters,
 * which callers must increment themselves. toString reports those counters with an integer hit
 * rate.
 */
package com.eltetix.videobox.myfiles.download.util;

import android.util.LruCache;

import java.util.Locale;

/*
 * 文件缓存层
 */
public abstract class CacheHub {

    /*
     * 速度缓存管理单例
     */
    public final static class CacheManager {

        /**
         * Created eagerly when the class loads, so getInstance never needs locking.
         */
        private static final CacheManager instance = new CacheManager();
        //速度缓存
        public SpeedCache<String> speedCache = new SpeedCache<>();

        private CacheManager() {

        }

        /**
         * 获取实例
         *
         * @return CacheManager
         */
        public static CacheManager getInstance() {
            return instance;
        }

        /**
         * 文件大小按 MB 或 KB 为单位进行取整换算
         *
         * @param size 文件大小
         * @return 换算后的结果
         */
        public static long roundSize(long size) {
            // Sizes below 1024 fall through both branches and are returned unchanged.
            if (size >= 1024 * 1024) {
                size = (size * 10 * 10 / (1024 * 1024) + 5) / 10 * (1024 * 1024);
            } else if (size >= 1024) {
                size = (size * 10 * 10 / 1024 + 5) / 10 * 1024;
            }
            return size;
        }
    }

    /**
     * 缓存
     */
    public final static class SpeedCache<T> {
        public LruCache<Long, T> lruCache = new LruCache<>(100);
        public int misses = 0;
        public int hits = 0;

        SpeedCache() {
            lruCache = new LruCache<>(100);
        }

        @Override
        public final String toString() {
            int total = hits + misses;
            // Integer percentage that truncates: 2 hits and 1 miss gives 200 / 3 = 66. With no
            // lookups recorded it reports 0 instead of dividing by zero.
            int hitRate = total != 0 ? (hits * 100 / total) : 0;
            return String.format(Locale.getDefault(),
                    "SpeedCache{ [maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                    lruCache.maxSize(), hits, misses, hitRate) + ", mLRUCache=" + lruCache + "}";
        }
    }
}
