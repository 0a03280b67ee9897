/*
 * Holds one sniff target: its URL, the callback to notify, and the status code and headers taken
 * from the HEAD response. PageRequest is an inner Volley StringRequest, so its parse and error
 * hooks write straight into the enclosing Sniffer's fields before Volley calls the listener.
 * SniffManager creates and enqueues the PageRequest, and the callback reads statusCode and headers
 * once the request is done.
 */
package com.eltetix.videobox.web.browser.sniff.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.eltetix.x.common.text.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final  class Sniffer {
    SniffManager manager;
    public PageRequest request;
    /**
     * Stays -1 until a network response, successful or error, has been recorded.
     */
    public int        statusCode = -1;
    public boolean finished;
    /**
     * Null until a response arrives. Each response replaces it with a new case-insensitive map.
     */
    public Map<String, String> headers;
    SniffCallback callback;
    public String url;

    public Sniffer(String pageUrl, SniffCallback callback) {
        this.url = pageUrl;
        this.callback = callback;
    }

    public interface SniffCallback {
        void onSniffed(final Sniffer sniffer);
    }

    /**
     * A non-static inner class, so each request records its results into its own Sniffer.
     */
    public final class PageRequest extends StringRequest {

        /**
         * Starts with a fixed mobile browser User-Agent. addHeader writes into this same map and
         * getHeaders returns it, so headers added after construction, such as Cookie, are still
         * sent.
         */
        private HashMap<String, String> extraHeaders = new HashMap<String, String>(5) {{
            put("User-Agent", "Mozilla/5.0 (Linux; Android 7.1.1; Nexus 6 Build/N6F27M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/63.0.3239.111 Mobile Safari/537.36");
        }};

        /**
         * Method code 4 is Volley's HEAD, so the body is normally empty and mostly the status and
         * headers matter.
         */
        public PageRequest(String url,
                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // 4 = HEAD
            super(4, url, listener, errorListener);
        }

        @Override
        protected final void deliverResponse(String response) {
            super.deliverResponse(response);
        }

        @Override
        public final Map<String, String> getHeaders() {
            return extraHeaders;
        }

        public final void addHeader(String key, String value) {
            extraHeaders.put(key, value);
        }

        /**
         * Runs on a Volley worker thread before delivery. It records the status and headers, then
         * decodes whatever body there is.
         */
        @Override
        protected final Response<String> parseNetworkResponse(NetworkResponse response) {
            // Header names are case-insensitive (HTTP/2 sends them in lower case).
            headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(response.headers);
            statusCode = response.statusCode;
            String parsed;
            try {
                // Volley's parseCharset returns ISO-8859-1 when Content-Type names no charset, so
                // that default case goes to StringDecoder rather than a plain ISO-8859-1 decode.
                String charset = HttpHeaderParser.parseCharset(response.headers);
                if ("ISO-8859-1".equals(charset)) {
                    parsed = StringDecoder.decode(response.data, response.data.length);
                } else {
                    parsed = new String(response.data, charset);
                }
            } catch (UnsupportedEncodingException e) {
                // A charset name the platform does not know falls back to the platform default
                // charset.
                parsed = new String(response.data);
            }
            return Response.success(parsed,
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        /**
         * Copies status and headers from error responses, such as the 301 or 302 that SniffManager
         * follows, before the error listener runs. Errors without a network response, like
         * timeouts, leave the earlier values unchanged.
         */
        @Override
        public final void deliverError(VolleyError error) {
            if (error != null && error.networkResponse != null) {
                headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                headers.putAll(error.networkResponse.headers);
                statusCode = error.networkResponse.statusCode;
            }
            super.deliverError(error);
        }
    }
}
