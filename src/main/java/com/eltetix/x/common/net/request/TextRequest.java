/*
 * Issues a GET and returns the response body as a String, decoded with the header charset or UTF-8
 * by default. Because the body passed up is null, getBody returns null for it. Any exception while
 * decoding or reading cache headers becomes a ParseError.
 */
package com.eltetix.x.common.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 文本请求
 */
public final class TextRequest extends BaseBodyRequest<String> {

    public TextRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected final Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

}
