/*
 * ViewModel for the settings screen that owns one CacheCleaner and runs cache clearing on a thread
 * pool. It also registers as a lifecycle observer whose create and destroy hooks are empty.
 */
package com.eltetix.videobox.settings;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ViewModel;

import com.eltetix.videobox.settings.cachecleaner.cache.CacheCleaner;
import com.eltetix.videobox.settings.cachecleaner.cache.CacheClearTask;
import com.eltetix.x.common.executor.ThreadPools;

public class SettingsViewModel extends ViewModel implements LifecycleObserver {

    public CacheCleaner cacheCleaner = null;

    public SettingsViewModel() {
        cacheCleaner = new CacheCleaner();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
    }

    public final void clearCache() {
        // Each call queues a new CacheClearTask on the same cacheCleaner, whose sizeLiveData the
        // activity observes.
        ThreadPools.execute(new CacheClearTask(cacheCleaner));
    }
}
