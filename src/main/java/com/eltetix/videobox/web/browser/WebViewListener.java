/*
 * Callbacks for one WebView's page lifecycle: load start, load finish, url change and load
 * progress.
 */
package com.eltetix.videobox.web.browser;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewListener {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onPageUrlChanged(WebView view, String url);

    void onProgressChanged(WebView view, int progress);
}
