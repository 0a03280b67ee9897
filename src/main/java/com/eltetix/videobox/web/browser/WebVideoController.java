/*
 * Keeps the fullscreen video container and the WebView's custom-view callback between show and
 * hide, and tells the page its custom view is gone when the activity is destroyed.
 */
package com.eltetix.videobox.web.browser;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

class WebVideoController implements LifecycleObserver {
    ViewGroup container = null;
    WebChromeClient.CustomViewCallback callback = null;

    final void showContainer() {
        // 显示容器
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    final void attachVideoView(View video, WebChromeClient.CustomViewCallback callback) {
        // The callback is stored so onHideCustomView and onDestroy can end fullscreen later.
        this.callback = callback;
        if (container != null) {
            container.addView(video);
            container.setVisibility(View.VISIBLE);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // 销毁
        if (this.callback != null) {
            // Errors from the callback are ignored, and it is cleared afterwards so this path
            // calls it at most once.
            try {
                this.callback.onCustomViewHidden();
            } catch (Throwable ignored) {
            }

            this.callback = null;
        }

    }

}
