/*
 * Cache made of keyed sub-caches: clearing walks all of them, while size reports only the player
 * cache.
 */
package com.eltetix.videobox.settings.cachecleaner.cache;

import java.util.HashMap;
import java.util.Map;

public final class CompositeCache implements Cache {
    private Map<String, Cache> caches = null;

    public CompositeCache() {
        super();
        caches = new HashMap<String, Cache>();
    }

    public final void addCache(String key, Cache cache) {
        // Adding an existing key replaces the earlier cache.
        caches.put(key, cache);
    }


    @Override
    public final long getSize() {
        // 只统计点播播放器缓存的大小
        Cache cache = caches.get("key_vod_player_cache");
        if (cache != null) {
            return cache.getSize();
        }
        return 0;
    }


    @Override
    public final boolean clear() {
        // Sub-cache results are not collected, and HashMap iteration order decides the clearing
        // order.
        for (Map.Entry<String, Cache> entry : caches.entrySet()) {
            entry.getValue().clear();
        }
        return true;
    }

}
