/*
 * Runs a fresh IP check on every connectivity or Wi-Fi state broadcast, so switching networks can
 * block or keep blocking the app through IpLimitManager.
 */
package com.eltetix.videobox.iplimit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        new StringBuilder("NC: ").append(intent.getAction());

        if (intent == null || intent.getAction() == null) {
            return;
        }

        // Only these three actions trigger the check; other broadcasts are ignored.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") ||
                intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED") ||
                intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
            IpLimitManager.checkIpLimit();
        }
    }
}
