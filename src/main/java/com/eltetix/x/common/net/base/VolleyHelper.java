/*
 * Hands Volley requests to the queue from NetworkClient and posts runnables to the main thread.
 * The posting goes through a Handler on the main looper, which the constructor creates.
 */
package com.eltetix.x.common.net.base;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;

import com.android.volley.Request;
import com.eltetix.x.common.net.volley.NetworkClient;

/**
 * volley请求辅助接口
 */
public class VolleyHelper {

    protected Handler mainHandler;


    public VolleyHelper() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Overrides must call super; without it the request never reaches the queue.
     */
    @CallSuper
    public void addToQueue(Request<?> req) {
        NetworkClient.getRequestQueue().add(req);
    }

    /**
     * 提交到UI线程执行
     * @param r 任务
     */
    public final void postToMain(Runnable r) {
        mainHandler.post(r);
    }
}
