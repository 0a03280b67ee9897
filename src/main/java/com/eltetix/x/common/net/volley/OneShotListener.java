/*
 * Wraps a success and an error listener so each is called at most once, and a success also drops
 * the error listener; clear drops both, after which no callback is forwarded.
 */
package com.eltetix.x.common.net.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class OneShotListener<T> implements Response.ErrorListener, Response.Listener<T> {
    private Response.ErrorListener errorListener;
    private Response.Listener<T> listener;

    public OneShotListener(Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
            // An error drops only the error listener, so a later success can still be delivered.
            errorListener = null;
        }
    }

    @Override
    public final void onResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
            listener = null;
        }
        clear();
    }

    public final void clear() {
        errorListener = null;
        listener = null;
    }
}
