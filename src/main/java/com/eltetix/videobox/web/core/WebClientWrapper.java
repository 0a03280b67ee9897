/*
 * Keeps one WebViewClient installed on a WebView while the real handler sits in the public client
 * field, which has no setter and is assigned directly. Every override reads client when the event
 * arrives. When client is null, the WebViewClient default runs instead. The string-URL overloads
 * and the WebResourceRequest overloads are each forwarded to their own counterpart, so the
 * delegate sees each call in the form the WebView made it.
 */
package com.eltetix.videobox.web.core;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that hands each event to the client set on the WebView, if any.
 */
public class WebClientWrapper extends WebViewClient {

    public WebViewClient client;

    public WebViewClient getClient() {
        return client;
    }

    /**
     * The result decides whether the WebView loads the URL itself. Without a delegate the default
     * is false, so the page loads normally.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return client != null ? client.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return client != null ? client.shouldOverrideUrlLoading(view, request) : super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (client != null) {
            client.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (client != null) {
            client.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    /**
     * A null result from the delegate leaves the WebView to fetch the resource itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return client != null ? client.shouldInterceptRequest(view, url) : super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return client != null ? client.shouldInterceptRequest(view, request) : super.shouldInterceptRequest(view, request);
    }

    /**
     * This older overload and the WebResourceRequest one are both forwarded, since which one the
     * WebView calls depends on the platform version.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (client != null) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (client != null) {
            client.onReceivedError(view, request, error);
        } else {
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Without a delegate, the WebViewClient default cancels the load. With one, the delegate
     * decides by calling proceed or cancel on handler.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (client != null) {
            client.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
