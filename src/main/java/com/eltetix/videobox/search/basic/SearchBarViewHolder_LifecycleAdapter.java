/*
 * Passes lifecycle events on to a SearchBarViewHolder: ON_RESUME calls onResume and ON_DESTROY
 * calls onDestroy. Each call happens only if no MethodCallsLogger is given or the logger approves
 * it. Other events, and the any-event pass, do nothing.
 */
package com.eltetix.videobox.search.basic;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class SearchBarViewHolder_LifecycleAdapter implements GeneratedAdapter {
    final SearchBarViewHolder holder;

    SearchBarViewHolder_LifecycleAdapter(SearchBarViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The holder has no any-event handlers, so the any-event pass returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                holder.onResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                holder.onDestroy();
            }
            return;
        }
    }
}
