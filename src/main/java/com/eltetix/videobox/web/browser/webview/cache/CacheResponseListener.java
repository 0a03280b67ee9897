/*
 * Handles a successful cache load: writes the text as UTF-8 into the loader's pipe, closes it and
 * records the key.
 */
package com.eltetix.videobox.web.browser.webview.cache;

import com.android.volley.Response;

import java.io.IOException;

final class CacheResponseListener implements Response.Listener<String> {
    final ResponseCacheLoader loader;

    CacheResponseListener(ResponseCacheLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onResponse(String response) {
        if (this.loader.pipedOutput != null) {
            try {
                this.loader.pipedOutput.write(response.getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.loader.closePipe();
        // Recorded only after a response, so the next load of this key keeps Volley's cached
        // entry.
        ResponseCacheLoader.loadedKeys.add(this.loader.cacheKey);
    }
}
