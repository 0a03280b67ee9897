/*
 * Lets one WebChromeClient stay installed on a WebView while the handler behind it is swapped
 * through setClient. Each override reads client when the event arrives, so a swap takes effect
 * with the next event. When client is null, the WebChromeClient default runs instead.
 */
package com.eltetix.videobox.web.core;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient that hands each event to the client set on the WebView, if any.
 */
public class ChromeClientBase extends WebChromeClient {

    /**
     * Null until setClient is called. Setting it back to null restores the default behaviour for
     * every event.
     */
    protected WebChromeClient client;

    public WebChromeClient getClient() {
        return client;
    }

    public void setClient(WebChromeClient client) {
        this.client = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (client != null) {
            client.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (client != null) {
            client.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (client != null) {
            client.onReceivedIcon(view, icon);
        } else {
            super.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (client != null) {
            client.onShowCustomView(view, callback);
        } else {
            super.onShowCustomView(view, callback);
        }
    }

    /**
     * The orientation overload goes to the delegate's own three-argument method, not to the
     * two-argument one. A delegate that handles both forms therefore has to override both.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        if (client != null) {
            client.onShowCustomView(view, requestedOrientation, callback);
        } else {
            super.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    /**
     * Goes to whichever client is current at hide time. If setClient ran after onShowCustomView,
     * that is not the client that showed the view.
     */
    @Override
    public void onHideCustomView() {
        if (client != null) {
            client.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    /**
     * The delegate's poster is returned even when it is null. Only without a delegate does the
     * WebChromeClient default apply.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        return client != null ? client.getDefaultVideoPoster() : super.getDefaultVideoPoster();
    }
}
