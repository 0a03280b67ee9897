/*
 * Builds started Volley request queues that share one disk cache, created once under the app's
 * cache directory.
 */
package com.eltetix.x.common.net.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.util.concurrent.Executor;

class RequestQueueHolder {
    private static volatile DiskBasedCache cache = null;

    private static DiskBasedCache getCache(Context context) {
        // Double-checked locking; the volatile field makes the built cache visible to other
        // threads, and the lock keeps two threads from creating separate caches.
        if (cache == null) {
            synchronized (RequestQueueHolder.class) {
                if (cache == null) {
                    File cacheDir = new File(context.getCacheDir(), "volley_videobox");
                    cache = new DiskBasedCache(cacheDir);
                }
            }
        }
        return cache;
    }

    static RequestQueue newRequestQueue(Context context, BaseHttpStack stack, Executor executor) {
        BasicNetwork network = new BasicNetwork(stack);
        // Without an executor, responses are delivered on the main thread.
        ExecutorDelivery delivery = executor != null ? new ExecutorDelivery(executor) : new ExecutorDelivery(new Handler(Looper.getMainLooper()));
        DiskBasedCache cache = getCache(context);
        // Six network dispatcher threads; the queue is started before it is returned so callers
        // can add requests at once.
        RequestQueue queue = new RequestQueue(cache, network, 6, delivery);
        queue.start();
        return queue;
    }
}
