/*
 * Handles a failed cache request by closing the loader's pipe, which ends the stream the page
 * reads.
 */
package com.eltetix.videobox.web.browser.webview.cache;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CacheErrorListener implements Response.ErrorListener {
    final ResponseCacheLoader loader;

    CacheErrorListener(ResponseCacheLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.loader.closePipe();
    }
}
