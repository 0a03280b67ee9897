/*
 * Thin wrappers over LocalBroadcastManager that register a receiver on one action and send an
 * in-process broadcast with optional extras.
 */
package com.eltetix.videobox.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public final class BroadcastUtil {
    public static void registerLocalReceiver(Context context, String action, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // The receiver listens to that single action until it is unregistered through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void sendLocalBroadcast(Context context, String action, Bundle bundle) {
        Intent intent = new Intent(action);
        // A null bundle sends the intent with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
