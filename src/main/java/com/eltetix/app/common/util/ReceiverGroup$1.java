/*
 * Dispatches each broadcast to a ReceiverGroup in two stages. First, each ReceiverEntry with a
 * non-null receiver and filter whose filter lists the intent's action gets the intent directly.
 * Then, if the group's own filter matches the action, a copy of the observer list is taken under
 * that list's lock, and each non-null observer is checked against the action.
 */
package com.eltetix.app.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltetix.app.common.util.BroadcastRegistry.ReceiverGroup;
import com.eltetix.app.common.util.BroadcastRegistry.ReceiverGroup.ObserverEntry;
import com.eltetix.app.common.util.BroadcastRegistry.ReceiverGroup.ReceiverEntry;

import java.util.ArrayList;
import java.util.List;

public final class ReceiverGroup$1 extends BroadcastReceiver {
    final ReceiverGroup group;

    public ReceiverGroup$1(ReceiverGroup group) {
        this.group = group;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ReceiverGroup group = this.group;
        if (!group.entries.isEmpty()) {
            for (ReceiverEntry re : group.entries) {
                // hasAction is an exact match against the filter's action list, so an entry only
                // sees actions it declared.
                if (!(re.receiver == null || re.filter == null || !re.filter.hasAction(intent.getAction()))) {
                    re.receiver.onReceive(context, intent);
                }
            }
        }

        // matchAction tests the action string alone; data, type and categories play no part.
        if (group.filter.matchAction(intent.getAction())) {
            List<ObserverEntry> temp = null;
            synchronized (group.observers) {
                if (!group.observers.isEmpty()) {
                    // Working on a copy keeps the lock released during callbacks and lets
                    // observers register while the loop runs without a
                    // ConcurrentModificationException.
                    temp = new ArrayList(group.observers);
                }
            }
            if (temp != null && !temp.isEmpty()) {
                for (ObserverEntry oe : temp) {
                    if (oe.observer != null) {
                        String act = intent.getAction();
                        // Only screen-off is forwarded to observers
                        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(act)) {

                        } else if ("android.intent.action.SCREEN_ON".equals(act)) {

                        } else if ("android.intent.action.SCREEN_OFF".equals(act)) {
                            oe.observer.onBroadcast(context, intent);

                        } else if ("android.media.VOLUME_CHANGED_ACTION".equals(act)) {

                        }
                    }
                }
            }
        }
    }
}
