/*
 * Listener that runs a fired sniff timer's stored JsScript, built from the page's callback id,
 * through the owning SniffJsHandler's evaluate.
 */
package com.eltetix.videobox.web.browser.webview;

final class SniffTimerCallback implements TimerRegistry.TimerListener {
    final SniffJsHandler handler;

    SniffTimerCallback(SniffJsHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onTimerFired(TimerRegistry.TimerEntry entry) {
        this.handler.evaluate(entry.call);
    }
}
