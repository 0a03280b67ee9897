/*
 * Routes lifecycle events to EmbeddedPlayerManager: ON_RESUME calls onActivityResume, ON_PAUSE
 * calls onActivityPause, and other events do nothing. The onAny pass returns at once because the
 * manager declares no any-event handler.
 */
package com.eltetix.videobox.main.home.videoplayer;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class EmbeddedPlayerManager_LifecycleAdapter implements GeneratedAdapter {
    final EmbeddedPlayerManager manager;

    EmbeddedPlayerManager_LifecycleAdapter(EmbeddedPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public final void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        final boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // When a logger is supplied, approveCall gates each method so it is not invoked twice
            // during one dispatch.
            if (!hasLogger || logger.approveCall("onActivityResume", 1)) {
                manager.onActivityResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onActivityPause", 1)) {
                manager.onActivityPause();
            }
            return;
        }
    }
}
