/*
 * Wraps Volley request handling for a UI component and ties it to that component's lifecycle. Each
 * instance stamps every request it queues with its own tag, so destroy can cancel exactly those
 * requests through the shared NetworkClient queue. The tag is the given name, optionally followed
 * by a sequence number counted across all instances. As a LifecycleObserver it receives ON_PAUSE,
 * ON_RESUME and ON_DESTROY, and on destroy it cancels its tagged requests and clears mainHandler.
 */
package com.eltetix.videobox.xlui.net;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.eltetix.x.common.net.base.VolleyHelper;
import com.eltetix.x.common.net.volley.NetworkClient;

/**
 * UiBaseNetDataFetcher:在UI组件中使用的Volley请求队列，随UI组件生命周期自动管理
 *
 * 提供了UI组件中网络访问的功能：
 * 1. 使用{@link #addToQueue(Request)}添加Http请求
 * 2. 每个Http请求会添加一个Tag，此Tag由构造时传入的名称（及实例序号）生成
 * 3. 在{@link #destroy()}回调中，会自动取消此类添加的Http请求
 */
public class UiBaseNetDataFetcher extends VolleyHelper implements LifecycleObserver {
    /**
     * Shared by all instances and bumped once for each construction that asks for numbering, e.g.
     * two fetchers named "home" get "home_1" and "home_2".
     */
    private static int instanceCounter;
    private final String tag;
    private boolean destroyed = false;

    // increaseTagOrder为true时，在tag后追加实例序号
    public UiBaseNetDataFetcher(String tag, boolean increaseTagOrder) {
        this.tag = increaseTagOrder ? tag + "_" + (++instanceCounter) : tag;
    }

    public UiBaseNetDataFetcher(String tag) {
        this(tag, true);
    }

    @Override
    public final void addToQueue(Request<?> request) {
        // The tag is set before queuing so that cancelRequests can later match this request by it.
        request.setTag(tag);
        super.addToQueue(request);
    }

    public final void cancelRequests(){
        // Numbered tags are never empty, so only an unnumbered empty or null tag skips cancelling.
        if (!TextUtils.isEmpty(tag)) {
            NetworkClient.getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Left empty for subclasses to override.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        destroyed = true;
        cancelRequests();
        // A null token clears every pending callback and message on mainHandler, so nothing queued
        // runs after destruction.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
