/*
 * Queues HTTP requests from the page's JS bridge onto a shared pool through ThreadPools.execute,
 * where each request's own execute does the work. Requests carrying a downloadCallback are counted
 * in the static tracker before they are queued. HttpRequest holds the method, body, headers and
 * callbacks. SignedHttpRequest copies these onto a request that HttpRequestTask.create builds for
 * the signed URL, then runs it.
 */
package com.eltetix.videobox.web.core;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.net.sign.UrlSigner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the HTTP requests a page makes through the JS bridge, off the main thread.
 */
public final class NetworkTask {

    /**
     * Static, so one count covers every NetworkTask instance. send only ever increments it.
     */
    static final DownloadTracker tracker = new DownloadTracker();

    public void send(final HttpRequest request) {
        // A null request is dropped with no callback at all.
        if (request == null) {
            return;
        }
        // Counted on the caller's thread before queueing, so getRunning already includes a
        // download that has not begun.
        if (request.downloadCallback != null) {
            tracker.start();
        }
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                request.execute();
            }
        });
    }

    /**
     * Folder that holds the bodies saved by xlHttpRequestDownload.
     */
    public static File getDownloadDir() {
        // The folder sits under the app's cache directory.
        File dir = new File(ThunderApplication.getAppContext().getCacheDir(), "js_http_download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Counts the downloads still running.
     */
    static final class DownloadTracker {
        private int running;

        /**
         * All three methods lock the tracker, so calls from different threads see one consistent
         * count.
         */
        synchronized void start() {
            running++;
        }

        synchronized void finish() {
            // The count never drops below zero: a finish without a matching start leaves it at 0.
            if (running > 0) {
                running--;
            }
        }

        synchronized int getRunning() {
            return running;
        }
    }

    public interface ResponseCallback {
        void onResult(int result, int httpStatus, String text);
    }

    public interface DownloadCallback {
        void onResult(int result, int httpStatus, String path);
    }

    public abstract static class HttpRequest {
        public String url;
        public String method = "GET";
        /** Milliseconds; 0 means no timeout. */
        public int timeout;
        public String postContent;
        public String contentEncoding;
        public String downloadPath;
        /**
         * Filled only through addHeader, which skips null keys and values. A repeated key replaces
         * the earlier value.
         */
        public final Map<String, String> headers = new HashMap<>();
        public ResponseCallback responseCallback;
        public DownloadCallback downloadCallback;

        public void addHeader(String key, String value) {
            if (key != null && value != null) {
                headers.put(key, value);
            }
        }

        public void addHeaders(Map<String, String> map) {
            if (map == null) {
                return;
            }
            for (Map.Entry<String, String> entry : map.entrySet()) {
                addHeader(entry.getKey(), entry.getValue());
            }
        }

        public boolean hasHeader(String key) {
            return headers.containsKey(key);
        }

        /**
         * send calls this on a pool thread, so implementations may block.
         */
        public abstract void execute();

        @Override
        public String toString() {
            return method + " " + url + " " + headers;
        }
    }

    /**
     * A request whose URL gets the app's signature (ts, nonce, sig) before it is sent.
     */
    public static final class SignedHttpRequest extends HttpRequest {

        public SignedHttpRequest(String url) {
            this.url = url;
        }

        @Override
        public void execute() {
            // The URL is signed when the request runs, not when it is built, so the signature is
            // computed on the pool thread at run time.
            HttpRequest request = HttpRequestTask.create(new UrlSigner(url, null).signUrl());
            request.method = method;
            request.timeout = timeout;
            request.postContent = postContent;
            request.contentEncoding = contentEncoding;
            request.downloadPath = downloadPath;
            // Copied through addHeaders, so entries with a null key or value are skipped. A key
            // the new request already holds is overwritten.
            request.addHeaders(headers);
            request.responseCallback = responseCallback;
            request.downloadCallback = downloadCallback;
            // The inner request runs on this same thread instead of going through send, so the
            // tracker does not count it a second time.
            request.execute();
        }
    }
}
