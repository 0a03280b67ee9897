/*
 * Fans each WebView page event out to every listener in its list, in list order, so several
 * components can observe one browser view through a single WebViewListener.
 */
package com.eltetix.videobox.web.browser;

import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.concurrent.CopyOnWriteArrayList;

public final class CompositeWebViewListener implements WebViewListener {
    /**
     * Copy-on-write list: each loop iterates a snapshot, so a listener added or removed during
     * dispatch neither throws nor changes the event already being delivered.
     */
    CopyOnWriteArrayList<WebViewListener> listeners;

    public CompositeWebViewListener() {
        this.listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Skips the loop when nothing is registered.
        if (listeners.isEmpty()) return;
        for (WebViewListener listener : this.listeners) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (listeners.isEmpty()) return;
        for (WebViewListener listener : this.listeners) {
            listener.onPageFinished(view, url);
        }
    }

    @Override
    public final void onPageUrlChanged(WebView view, String url) {
        if (listeners.isEmpty()) return;
        for (WebViewListener listener : this.listeners) {
            listener.onPageUrlChanged(view, url);
        }
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        if (listeners.isEmpty()) return;
        for (WebViewListener listener : this.listeners) {
            listener.onProgressChanged(view, progress);
        }
    }
}
