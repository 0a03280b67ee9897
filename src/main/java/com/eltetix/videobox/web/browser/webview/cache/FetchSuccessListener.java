/*
 * On a successful response, stores the body, plus the headers and status that HttpStringRequest
 * captured while parsing, in the fetcher, then hands the body to the fetcher's callback. The copy
 * must come first, because finishResponse later reads the headers and status from the fetcher.
 */
package com.eltetix.videobox.web.browser.webview.cache;

import com.android.volley.Response;

final class FetchSuccessListener implements Response.Listener<String> {
    final HttpFetcher fetcher;

    FetchSuccessListener(HttpFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void onResponse(String body) {
        this.fetcher.responseBody = body;
        this.fetcher.responseHeaders = this.fetcher.request.responseHeaders;
        this.fetcher.statusCode = this.fetcher.request.statusCode;
        if (this.fetcher.callback != null) {
            this.fetcher.callback.onSuccess(this.fetcher.responseBody);
        }
    }
}
