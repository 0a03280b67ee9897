/*
 * Base for Volley requests whose URL and body pass through a UrlSigner. The constructor builds the
 * signer from url and body, passes its signUrl() result to ApiRequest as the request URL, and
 * keeps the signer. getBody later reads the body text from the signer's getTag(). Every such
 * request has caching disabled and allows one retry. Subclasses choose the content type and parse
 * the response.
 */
package com.eltetix.x.common.net.request;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.eltetix.x.common.net.sign.UrlSigner;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 带body请求
 */
public abstract class BaseBodyRequest<T> extends ApiRequest<T> {

    protected static final String    formContentType = String.format("application/x-www-form-urlencoded; charset=%s", "utf-8");
    protected static final String    jsonContentType = String.format("application/json; charset=%s", "utf-8");

    protected UrlSigner              payload;


    public BaseBodyRequest(int method, String url, String body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, new UrlSigner(url, body), listener, errorListener);
    }

    private BaseBodyRequest(int method, UrlSigner urlSigner, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, urlSigner.signUrl(), listener, errorListener);
        this.payload = urlSigner;
        this.setShouldCache(false);
        // Timeout starts at 5000 ms with one retry. With multiplier 1.0 the retry's timeout
        // becomes 5000 + 5000 × 1.0 = 10000 ms.
        this.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
    }

    @Override
    public Map<String, String> getHeaders() {
        return super.getHeaders();
    }

    /**
     * These legacy accessors are final and forward to getBodyContentType and getBody, so
     * subclasses override only the newer pair.
     */
    @Override
    public final String getPostBodyContentType() {
        return getBodyContentType();
    }
    @Override
    public final byte[] getPostBody() {
        return getBody();
    }

    @Override
    public String getBodyContentType() {
        return formContentType;
    }

    @Override
    public final byte[] getBody() {
        // GET and DELETE never send a body. For other methods the bytes come from the signer's
        // tag, and a null or empty tag means no body. An encoding failure is printed and falls
        // through to null.
        if (payload != null && (getMethod() != Method.GET && getMethod() != Method.DELETE)) {
            String v = payload.getTag();
            if (TextUtils.isEmpty(v)) return null;
            try {
                return v.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
