/*
 * Runnable for a worker thread that clears every cache, re-measures, posts the new size and then
 * publishes a CleanResult on the main thread.
 */
package com.eltetix.videobox.settings.cachecleaner.cache;

public final class CacheClearAndReportTask implements Runnable {
    final CacheCleaner cacheCleaner;

    public CacheClearAndReportTask(CacheCleaner cacheCleaner) {
        this.cacheCleaner = cacheCleaner;
    }


    @Override
    public final void run() {
        final long before = cacheCleaner.cacheSize; //记录原空间大小
        final boolean cleared = cacheCleaner.cacheGroup.clear(); //清理空间
        long size = cacheCleaner.cacheGroup.getSize(); //获取当前的大小
        cacheCleaner.setCacheSize(size); //赋值
        cacheCleaner.sizeLiveData.postValue(size); //通知size

        cacheCleaner.handler.post(new Runnable() {
            @Override
            public void run() {
                //通知到主线程
                cacheCleaner.result.state = cleared ? 2 : 3;
                // Freed size is the old size minus the new one, e.g. 500 before and 20 after gives
                // 480; before is 0 unless a measurement ran first.
                cacheCleaner.result.freedSize = before - cacheCleaner.cacheSize; //删除大小
                cacheCleaner.resultLiveData.setValue(cacheCleaner.result);
            }
        });

    }

}
