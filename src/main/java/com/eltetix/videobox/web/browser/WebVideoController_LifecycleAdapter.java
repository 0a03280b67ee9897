/*
 * Lifecycle adapter that routes only ON_DESTROY to WebVideoController.onDestroy.
 */
package com.eltetix.videobox.web.browser;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class WebVideoController_LifecycleAdapter implements GeneratedAdapter {
    final WebVideoController controller;

    WebVideoController_LifecycleAdapter(WebVideoController controller) {
        this.controller = controller;
    }

    // Lifecycle回调
    @Override
    public final void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls made for the any-event pass are ignored, since the controller has no ON_ANY
        // handler.
        if (!onAny) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                // With a logger, approveCall with call type 1 lets the lifecycle library skip a
                // method it has already invoked; without a logger the call always goes ahead.
                if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                    this.controller.onDestroy();
                }

            }
        }
    }

}
