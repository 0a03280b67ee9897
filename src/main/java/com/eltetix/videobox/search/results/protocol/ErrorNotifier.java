/*
 * Runnable built when a suggestion request fails, carrying the helper, callback and failure
 * message so it can be posted to the main thread like the success case.
 */
package com.eltetix.videobox.search.results.protocol;

final class ErrorNotifier implements Runnable {
    final SearchNetworkHelper helper;
    final SearchNetworkHelper.ResultCallback callback;
    final String message;

    ErrorNotifier(SearchNetworkHelper helper, SearchNetworkHelper.ResultCallback callback, String message) {
        this.helper = helper;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        // Errors are not reported to the callback.
    }
}
