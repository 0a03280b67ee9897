/*
 * Base for an intercepted resource whose body arrives later. A subclass creates a pipe and hands
 * the web view a WebResourceResponse that reads from the input end at once, while a fetch later
 * fills the output end. Subclasses implement onSuccess and onError, which FetchResultHandler calls
 * only while the task is not cancelled. finishResponse copies the fetched headers and status into
 * the response and closes the pipe so the reader reaches end of stream.
 */
package com.eltetix.videobox.web.browser.webview.cache;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

abstract class InterceptTask implements InterceptCancelable {
    WebResourceResponse response;
    PipedOutputStream pipeOut;
    PipedInputStream pipeIn;
    HttpFetcher fetcher;
    private String userAgent;
    private String cookie;
    protected String logTag = "BrowserSniffer-HtmlIntercept";
    protected String url;
    boolean cancelled = false;
    Handler mainHandler = null;

    InterceptTask(String originalUrl) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.url = originalUrl;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public WebResourceResponse getResponse() {
        return this.response;
    }

    /**
     * Closing the output end signals end of stream to the reader; the input end is only dropped
     * here, because the response still reads from it.
     */
    private void closePipe() {
        if (this.pipeOut != null) {
            try {
                this.pipeOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.pipeOut = null;
        }
        this.pipeIn = null;
    }

    protected final void finishResponse() {
        // The response header and status setters exist from API 21, so older systems keep the
        // response defaults.
        if (!(this.fetcher == null || this.response == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            this.response.setResponseHeaders(this.fetcher.responseHeaders);
            try {
                // A status below 100, including the initial 0 when nothing was captured, leaves
                // the response default. The reason phrase is always "OK", and the catch keeps a
                // rejected code from failing the response.
                if (this.fetcher.statusCode >= 100) {
                    this.response.setStatusCodeAndReasonPhrase(this.fetcher.statusCode, "OK");
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        closePipe();
    }

    public String getUrl() {
        return this.url;
    }

    public String getUserAgent() {
        // Never null; an empty value makes CookieLoadTask skip the User-Agent header.
        return this.userAgent == null ? "" : this.userAgent;
    }

    public String getCookie() {
        return this.cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    @Override
    public void cancel() {
        StringBuilder stringBuilder = new StringBuilder("cancel: ");
        stringBuilder.append(getUrl());
        // The flag makes FetchResultHandler drop any later result, and closing the pipe ends the
        // stream the web view reads.
        this.cancelled = true;
        closePipe();
    }

    protected abstract void onError(VolleyError volleyError);

    protected abstract void onSuccess(String html);
}
