package com.eltetix.x.common.util;

import android.content.Context;

import com.eltetix.x.common.app.AppInfo;

/**
 * Startup work moved off the main thread: loads the device id and the package info asset, which
 * both read storage on first use.
 */
public final class DeferredInitTask implements Runnable {

    @Override
    public final void run() {
        Context context = AppInfo.getAppContext();
        if (context == null) {
            return;
        }
        AppInfo.getDeviceId(context);
        AppInfo.getPackageId(context);
    }
}
