/*
 * Declares the body as JSON with a UTF-8 charset instead of form-encoded, and leaves response
 * parsing to concrete subclasses.
 */
package com.eltetix.x.common.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

/**
 * Json 请求
 */

public abstract class JsonBodyRequest<T> extends BaseBodyRequest<T> {
    public JsonBodyRequest(int method, String url, String body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return jsonContentType;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
