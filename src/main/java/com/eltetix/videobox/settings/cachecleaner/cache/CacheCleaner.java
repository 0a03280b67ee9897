/*
 * Holds the cache group and the state that the clear and measure tasks update: the last measured
 * size, one reused CleanResult, LiveData for size and result, and a main-thread Handler. The
 * constructor registers five caches under fixed keys. CompositeCache measures only the player
 * cache key, so the reported size reflects that cache alone.
 */
package com.eltetix.videobox.settings.cachecleaner.cache;

import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.config.base.ConfigFiles;
import com.eltetix.videobox.util.StoragePaths;
import com.cyvolio.vodplayer.prefs.PlayerPrefs;

public final class CacheCleaner {
    // 缓存组
    CompositeCache cacheGroup = null;
    // 清理结果
    public MutableLiveData<CleanResult> resultLiveData = null;
    // 缓存大小
    public MutableLiveData<Long> sizeLiveData = null;
    // 清理结果
    public CleanResult result = null;
    // 主线程handler
    Handler handler = new Handler(Looper.getMainLooper()); //主线程handler

    public long cacheSize = 0; //缓存大小

    /**
     * The key "key_vod_player_cache" must match the one CompositeCache.getSize looks up, or the
     * measured size becomes 0.
     */
    public CacheCleaner() {
        // 实例化缓存组
        cacheGroup = new CompositeCache();
        // 添加各种子缓存
        cacheGroup.addCache("key_vod_player_cache", new FileCache(PlayerPrefs.getPlayerCacheDir(ThunderApplication.getAppContext()))); //添加点播
        cacheGroup.addCache("key_snapshot_cache", new FileCache(StoragePaths.storageDir)); //添加截图缓存
        cacheGroup.addCache("key_share_record_cache", new FileCache(StoragePaths.shareDir));  //添加分享缓存
        cacheGroup.addCache("key_config_cache", new FileCache(ConfigFiles.getCacheDir(false)));//添加配置缓存
        cacheGroup.addCache("key_glide_cache", new GlideCache()); //添加glide缓存

        // 清理结果通知
        resultLiveData = new MutableLiveData<CleanResult>();

        // 任务执行结果
        result = new CleanResult();

        // 监听大小
        sizeLiveData = new MutableLiveData<Long>();
    }


    /**
     * 任务结果类
     */
    public final class CleanResult {
        // 0 初始, 2 清理成功, 3 清理失败
        public int state = 0;
        private String tag = "";
        public long freedSize = 0; //大小
    }


    /**
     * Synchronized because the tasks call it from worker threads, while the result callback later
     * reads cacheSize on the main thread.
     */
    final synchronized void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

}
