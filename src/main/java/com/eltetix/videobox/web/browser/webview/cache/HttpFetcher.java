/*
 * Fetches a page as a string with Volley for the HTML intercept. The caller builds it with a URL
 * and callback and adds headers; execute then creates an HttpStringRequest, overlays the added
 * headers on its browser-like defaults, and adds it to the shared request queue. The request
 * records response headers and status while parsing or failing. The listeners copy these into this
 * fetcher's fields before calling the callback. redirectUrl is set only when FetchErrorListener
 * follows a redirect.
 */
package com.eltetix.videobox.web.browser.webview.cache;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.eltetix.x.common.text.StringDecoder;
import com.eltetix.x.common.net.volley.NetworkClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

final class HttpFetcher {
    /**
     * Replaced on each execute, so after a redirect it refers to the redirect request.
     */
    HttpStringRequest request;
    String url;
    String redirectUrl;
    /**
     * Caller-added headers. They are applied again on every execute, so a redirect request also
     * carries the cookie and user agent.
     */
    private HashMap<String, String> requestHeaders = new HashMap<>();
    String responseBody;
    Map<String, String> responseHeaders;
    int statusCode = 0;
    FetchCallback callback;

    static final class HttpStringRequest extends StringRequest {
        Map<String, String> responseHeaders;
        HashMap<String, String> defaultHeaders;
        int statusCode = 0;

        public HttpStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // Method 0 is Volley's GET.
            super(0, url, listener, errorListener);
            // Browser-like defaults. execute's putAll replaces any header of the same name, such
            // as User-Agent, with the caller's value.
            this.defaultHeaders = new HashMap<String, String>(5) {
                {
                    put("User-Agent", "Mozilla/5.0 (Linux; Android 7.1.1; Nexus 6 Build/N6F27M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/63.0.3239.111 Mobile Safari/537.36");
                    put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                    put("Accept-Language", "en-IN,en-US;q=0.9,zh-HK;q=0.8,zh-CN;q=0.7");
                }
            };
        }

        @Override
        public final Map<String, String> getHeaders() {
            // Returns the merged map, so the caller's headers and the defaults are sent together.
            return this.defaultHeaders;
        }

        @Override
        protected final Response<String> parseNetworkResponse(NetworkResponse response) {
            String charset;
            // Copied while parsing on Volley's worker thread, so the listeners can later move them
            // into the fetcher.
            this.responseHeaders = new HashMap<>(response.headers);
            this.statusCode = response.statusCode;
            try {
                charset = HttpHeaderParser.parseCharset(response.headers);
                // Volley reports ISO-8859-1 when Content-Type names no charset, so in that case
                // the raw bytes go to StringDecoder.decode instead of being read as Latin-1. From
                // here on the variable holds the decoded body, not a charset name.
                if ("ISO-8859-1".equals(charset)) {
                    charset = StringDecoder.decode(response.data, response.data.length);
                } else {
                    charset = new String(response.data, charset);
                }
            } catch (UnsupportedEncodingException e) {
                // A charset the platform cannot decode falls back to the platform default
                // decoding.
                charset = new String(response.data);
            }
            return Response.success(charset, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        public final void deliverError(VolleyError volleyError) {
            // Keeps headers and status of failed responses too, so the error path can report them.
            if (!(volleyError == null || volleyError.networkResponse == null)) {
                this.responseHeaders = new HashMap<>(volleyError.networkResponse.headers);
                this.statusCode = volleyError.networkResponse.statusCode;
            }
            super.deliverError(volleyError);
        }
    }

    public interface FetchCallback {
        void onError(VolleyError volleyError);

        void onSuccess(String body);
    }

    public HttpFetcher(String url, FetchCallback fetchCallback) {
        this.url = url;
        this.callback = fetchCallback;
    }

    public final void addHeader(String name, String value) {
        this.requestHeaders.put(name, value);
    }

    /**
     * url may differ from this.url when FetchErrorListener follows a redirect.
     */
    final void execute(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.request = new HttpStringRequest(url, listener, errorListener);
        this.request.defaultHeaders.putAll(this.requestHeaders);
        NetworkClient.getRequestQueue().add(this.request);
    }
}
