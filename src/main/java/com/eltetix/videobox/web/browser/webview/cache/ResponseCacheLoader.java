/*
 * Serves a WebView resource from a Volley string request through a pipe. open() connects a piped
 * output to a piped input, wraps the input in a WebResourceResponse for the WebView to read, and
 * starts the request on a pool thread. The two listeners write the body into the pipe and call
 * closePipe(), which ends the stream. cancel() also closes the pipe.
 */
package com.eltetix.videobox.web.browser.webview.cache;

import android.webkit.WebResourceResponse;

import com.android.volley.RequestQueue;
import com.eltetix.x.common.net.volley.NetworkClient;
import com.eltetix.x.common.net.volley.TimedStringRequest;
import com.eltetix.x.common.executor.ThreadPools;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashSet;

public class ResponseCacheLoader implements InterceptCancelable {
    public static final String TAG = "f";
    /**
     * Static, so it is shared by every loader: it holds the keys whose response was once written,
     * so their cached entry is not removed.
     */
    static HashSet<String> loadedKeys = new HashSet<>(2);
    public WebResourceResponse response;
    PipedOutputStream pipedOutput;
    private boolean cancelled = false;
    
    private PipedInputStream pipedInput;
    
    private String mimeType;
    
    private String label;
    
    String cacheKey;

    public ResponseCacheLoader(String mimeType, String label, String cacheKey) {
        this.mimeType = mimeType;
        this.label = label;
        this.cacheKey = cacheKey;
    }

    public final ResponseCacheLoader open() {
        this.pipedOutput = new PipedOutputStream();
        this.pipedInput = null;
        // If connecting fails, response is not set here and the page gets nothing to read, though
        // the request below still runs.
        try {
            this.pipedInput = new PipedInputStream(this.pipedOutput);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (this.pipedInput != null) {
            this.response = new WebResourceResponse(this.mimeType, "UTF-8", this.pipedInput);
        }
        ThreadPools.execute(new Runnable(){
            @Override
            public final void run() {
                // Keys loaded before may be served from the request cache; others drop any stale cache entry first.
                if (loadedKeys.contains(cacheKey)) {
                    TimedStringRequest req = new TimedStringRequest(cacheKey, new CacheResponseListener(ResponseCacheLoader.this), new CacheErrorListener(ResponseCacheLoader.this));
                    req.setShouldCache(true);
                    RequestQueue queue = NetworkClient.getDefaultRequestQueue();
                    queue.add(req);
                    return;
                }
                TimedStringRequest req = new TimedStringRequest(cacheKey, new CacheResponseListener(ResponseCacheLoader.this), new CacheErrorListener(ResponseCacheLoader.this));
                req.setShouldCache(true);
                RequestQueue queue = NetworkClient.getDefaultRequestQueue();
                queue.getCache().remove(cacheKey);
                queue.add(req);
            }
        });
        return this;
    }

    /**
     * Synchronized because the listeners and cancel() may call it from different threads; closing
     * the output lets the reader see end of stream, and nulling it makes later writes and closes
     * no-ops.
     */
    final synchronized void closePipe() {
        if (this.pipedOutput != null) {
            try {
                this.pipedOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.pipedOutput = null;
        }
        this.pipedInput = null;
    }

    @Override
    public final void cancel() {
        this.cancelled = true;
        closePipe();
    }
}
