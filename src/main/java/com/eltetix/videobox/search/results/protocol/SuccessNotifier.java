/*
 * Runnable that passes a parsed result to its callback when run, so the helper can deliver results
 * on the main thread. The callback is raw-typed, so the result is passed unchecked.
 */
package com.eltetix.videobox.search.results.protocol;

final class SuccessNotifier implements Runnable {
    final SearchNetworkHelper helper;
    final SearchNetworkHelper.ResultCallback callback;
    final Object result;

    SuccessNotifier(SearchNetworkHelper helper, SearchNetworkHelper.ResultCallback callback, Object result) {
        this.helper = helper;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        callback.onResult(result);
    }
}
