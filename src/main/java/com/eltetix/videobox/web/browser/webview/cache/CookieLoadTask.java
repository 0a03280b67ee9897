/*
 * Starts the network fetch for an intercepted page. Run on the main thread, it reads the page's
 * cookies from CookieManager. It then moves to a pool thread to build an HttpFetcher carrying the
 * User-Agent and Cookie headers and to start the request. Results return through
 * FetchResultHandler to the InterceptTask.
 */
package com.eltetix.videobox.web.browser.webview.cache;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.eltetix.x.common.executor.ThreadPools;

final class CookieLoadTask implements Runnable {
    final InterceptTask task;

    CookieLoadTask(InterceptTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.setCookie(CookieManager.getInstance().getCookie(this.task.getUrl()));
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                InterceptTask task = CookieLoadTask.this.task;
                task.fetcher = new HttpFetcher(task.getUrl(), new FetchResultHandler(task));
                // An empty user agent means the header is not added, so the request keeps its
                // default User-Agent.
                if (!TextUtils.isEmpty(task.getUserAgent())) {
                    task.fetcher.addHeader("User-Agent", task.getUserAgent());
                }
                task.fetcher.addHeader("Cookie", task.getCookie());
                HttpFetcher httpFetcher = task.fetcher;
                FetchSuccessListener fetchSuccessListener = new FetchSuccessListener(httpFetcher);
                // The error listener is given the same success listener, so a page reached through
                // a followed redirect is delivered the normal way.
                httpFetcher.execute(httpFetcher.url, fetchSuccessListener, new FetchErrorListener(httpFetcher, fetchSuccessListener));
            }
        });
    }
}
