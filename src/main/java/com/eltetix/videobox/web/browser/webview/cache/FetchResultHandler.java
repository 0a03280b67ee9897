/*
 * Passes a fetcher's outcome to its InterceptTask, dropping both success and error once the task
 * is cancelled, so a cancelled task is never written to after its pipe has been closed.
 */
package com.eltetix.videobox.web.browser.webview.cache;

import com.android.volley.VolleyError;

final class FetchResultHandler implements HttpFetcher.FetchCallback {
    final InterceptTask task;

    FetchResultHandler(InterceptTask task) {
        this.task = task;
    }

    @Override
    public final void onSuccess(String body) {
        if (!this.task.isCancelled()) {
            this.task.onSuccess(body);
        }
    }

    @Override
    public final void onError(VolleyError volleyError) {
        if (!this.task.isCancelled()) {
            this.task.onError(volleyError);
        }
    }
}
