package com.xl.share.handler;

/**
 * Receives the end of one share. onComplete closes what the share showed, onShareResult gives
 * whether an app took the share.
 */
public abstract class ShareCallback {

    /**
     * A handler that started the share intent itself passes whether one was started; the share
     * ends there with that result.
     */
    public void onShareIntent(boolean started) {
        onComplete();
        onShareResult(started);
    }

    public abstract void onComplete();

    public abstract void onShareResult(boolean success);
}
