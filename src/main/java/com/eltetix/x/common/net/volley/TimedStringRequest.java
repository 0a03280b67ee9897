/*
 * Issues a GET whose body is returned as a String, timing the listener callback and adding detail
 * to out-of-memory errors raised while parsing.
 */
package com.eltetix.x.common.net.volley;

import android.os.SystemClock;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.eltetix.x.common.net.request.ApiRequest;

public final class TimedStringRequest extends StringRequest {

    public TimedStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected final void deliverResponse(String response) {
        // Taken before the listener runs, so ApiRequest receives the URL and the time delivery
        // began.
        long start = SystemClock.elapsedRealtime();
        super.deliverResponse(response);
        ApiRequest.onResponseDelivered(getUrl(), start);
    }

    @Override
    protected final Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            return super.parseNetworkResponse(response);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Rethrows with the body size and URL added, e.g. a 5000000-byte body appends
            // dataLength = 5000000 to the message; the original trace is printed first.
            throw new OutOfMemoryError(e.getMessage() + " dataLength = " + response.data.length + " url = " + getUrl());
        }
    }
}
