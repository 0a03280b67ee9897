package com.eltetix.videobox.crack.engine;

import com.eltetix.videobox.web.browser.sniff.SniffResult;

/**
 * a sniffing task associated with a given url.
 */
public final class SniffTask extends TimeoutGuard {
    public SniffCache cache;
    com.eltetix.videobox.web.browser.sniff.SniffTask sniffer;
    SniffResult sniffInfo;
    Object crackResult;
    public boolean resolved = false;
    ResultCallback callback;
    public String url;

    /**
     * constructor
     *
     * @param url       target url to be sniffed
     * @param callback  callback when sniffing finished
     */
    public SniffTask(String url, ResultCallback callback) {
        this.callback = callback;
        this.url = url;
        setTimedOut(false);
    }

    /**
     * Restarts the timeout window by cancelling the pending timeout and scheduling a new one.
     */
    public final void start() {
        this.started = true;
        this.stopped = false;
        this.cancelTimeout();
        this.scheduleTimeout();
    }

    @Override
    protected final void onTimeout() {
        // If nothing was sniffed, an empty result carrying the url is delivered, so the callback
        // never gets null from a timeout.
        if (this.sniffInfo == null) {
            this.sniffInfo = new SniffResult((byte) 0);
            this.sniffInfo.url = this.url;
        }
        this.deliverResult(this.sniffInfo);
    }

    /**
     * Does nothing once the task is finished or has already delivered (the first delivery marks
     * it timed out). Otherwise it marks the task timed out and stops the timeout before calling back.
     */
    final void deliverResult(SniffResult result) {
        if (!getFinished() && !getTimedOut()) {
            setTimedOut(true);
            this.cancelTimeout();
            if (this.callback != null) {
                callback.onInfoFinished(result);
            }
        }
    }
    public interface ResultCallback {
        void onValidInfoFound(SniffResult validInfo);

        void onInfoFinished(SniffResult finalResult);
    }
}
