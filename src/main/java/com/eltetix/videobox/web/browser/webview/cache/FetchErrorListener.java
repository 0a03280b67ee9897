/*
 * Volley error listener for the page fetch that follows one redirect by hand. On status 300, 301
 * or 302 with a Location header, it records the target as the fetcher's redirectUrl and issues a
 * new request to it. Any other failure copies the request's captured headers and status into the
 * fetcher and reports the error to the fetcher's callback.
 */
package com.eltetix.videobox.web.browser.webview.cache;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class FetchErrorListener implements Response.ErrorListener {
    final HttpFetcher fetcher;
    final Response.Listener<String> successListener;

    FetchErrorListener(HttpFetcher httpFetcher, Response.Listener<String> fetchSuccessListener) {
        this.fetcher = httpFetcher;
        this.successListener = fetchSuccessListener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // A status can only be read from a network response; errors without one, such as a failed
        // connection, go straight to reporting.
        if (!(volleyError == null || volleyError.networkResponse == null)) {
            int statusCode = volleyError.networkResponse.statusCode;
            if (statusCode == 300 || statusCode == 301 || statusCode == 302) {
                String location = volleyError.networkResponse.headers.get("Location");
                if (!TextUtils.isEmpty(location)) {
                    this.fetcher.redirectUrl = location;
                    // The redirect request reuses the success listener. Its own errors are
                    // reported directly, so at most one redirect is followed.
                    this.fetcher.execute(location, this.successListener, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError volleyError) {
                            // execute has replaced fetcher.request, so the headers and status come
                            // from the redirect request.
                            FetchErrorListener.this.fetcher.responseHeaders = FetchErrorListener.this.fetcher.request.responseHeaders;
                            FetchErrorListener.this.fetcher.statusCode = FetchErrorListener.this.fetcher.request.statusCode;
                            if (FetchErrorListener.this.fetcher.callback != null) {
                                FetchErrorListener.this.fetcher.callback.onError(volleyError);
                            }
                        }
                    });
                    return;
                }
            }
        }
        // Copies the state that HttpStringRequest.deliverError captured, so the task can still see
        // headers and status of a failed response.
        this.fetcher.responseHeaders = this.fetcher.request.responseHeaders;
        this.fetcher.statusCode = this.fetcher.request.statusCode;
        if (this.fetcher.callback != null) {
            this.fetcher.callback.onError(volleyError);
        }
    }
}
