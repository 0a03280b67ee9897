/*
 * Routes lifecycle events to the matching UiBaseNetDataFetcher method: ON_RESUME to onResume,
 * ON_PAUSE to onPause and ON_DESTROY to destroy; other events are ignored.
 */
package com.eltetix.videobox.xlui.net;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class UiBaseNetDataFetcher_LifecycleAdapter implements GeneratedAdapter {

    final UiBaseNetDataFetcher fetcher;

    UiBaseNetDataFetcher_LifecycleAdapter(UiBaseNetDataFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean atLeast, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls flagged atLeast are skipped, so each method runs only for its own exact event.
        if (atLeast) return;
        if (event == Lifecycle.Event.ON_RESUME) {
            // When a logger is present the call goes through only if approveCall accepts it;
            // without a logger it always runs.
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                fetcher.onResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                fetcher.onPause();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("destroy", 1)) {
                fetcher.destroy();
            }
            return;
        }
    }
}
