/*
 * Base for crackers attached to a CrackWebView. It keeps the destroyed flag and the intercept
 * listeners created while serving requests, and it cancels all of those listeners on destroy.
 */
package com.eltetix.videobox.crack.engine;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.webkit.WebResourceResponse;

import com.eltetix.videobox.web.browser.webview.cache.InterceptCancelable;

import java.util.ArrayList;

public class CrackerBase {

    /**
     * Set by destroy; queued work checks it before touching the WebView.
     */
    public boolean destroyed = false;
    /**
     * 事件监听器
     */
    protected final ArrayList<InterceptCancelable> listeners = new ArrayList<>(5);

    /**
     * 增加事件监听器。
     *
     * @param listener 事件监听器
     */
    protected final void addListener(@NonNull final InterceptCancelable listener) {

        synchronized (listeners) {
            this.listeners.add(listener);
        }
    }

    /**
     * 拦截资源请求事件<br>
     *
     * @param url 资源的URL
     * @return 如果这个资源被拦截则返回结果，否则返回null。 如果没有指定，则使用默认的缓存逻辑。
     */
    public WebResourceResponse interceptRequest(final String url) {
        // The default serves nothing, so the WebView falls back to its normal request handling.
        return null;
    }

    /**
     * 释放这个实例。
     */
    @CallSuper
    public void destroy() {
        // Overrides must call this method so the listeners get cancelled; they are cancelled and
        // cleared under the same lock that addListener uses.
        destroyed = true;
        synchronized (listeners) {
            if (!listeners.isEmpty()) {
                for (InterceptCancelable listener : listeners) {
                    listener.cancel();
                }
                listeners.clear();
            }
        }
    }

}
