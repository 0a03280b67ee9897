/*
 * Runnable for a worker thread that measures the cache group, stores the size and publishes it
 * with postValue, which works off the main thread.
 */
package com.eltetix.videobox.settings.cachecleaner.cache;

public final class CacheClearTask implements Runnable {
    final CacheCleaner cacheCleaner;

    public CacheClearTask(CacheCleaner cacheCleaner) {
        this.cacheCleaner = cacheCleaner;
    }


    @Override
    public final void run() {
        /*计算当前大小*/
        long size = cacheCleaner.cacheGroup.getSize(); //获取当前的大小
        cacheCleaner.setCacheSize(size); //赋值
        cacheCleaner.sizeLiveData.postValue(size);
    }
}
