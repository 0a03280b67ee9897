/*
 * A timeout-guarded page load. On timeout it makes sure a ResourceSet exists for the url, then
 * load marks the task timed out and stops the timer unless it has already finished.
 */
package com.eltetix.videobox.crack.engine;

public final class UrlSniffTask extends TimeoutGuard {
    String url;
    boolean nextPage;
    private ResourceSet resultHolder;

    @Override
    protected final void onTimeout() {
        if (this.resultHolder == null) {
            this.resultHolder = new ResourceSet();
            this.resultHolder.url = this.url;
        }
        load();
    }

    final void load() {
        if (!getFinished()) {
            setTimedOut(true);
            cancelTimeout();
        }
    }
}
