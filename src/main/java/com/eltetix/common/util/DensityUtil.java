/*
 * Returns the display density and caches it after the first successful read. While the application
 * context is null it returns 2 without caching, so later calls try again.
 */
package com.eltetix.common.util;

import android.content.Context;

import com.eltetix.app.common.AppGlobals;

public final class DensityUtil {
    private static float cachedDensity;

    public static float getDensity() {
        if (cachedDensity > 0) {
            return cachedDensity;
        }

        final Context context = AppGlobals.InstanceHolder.instance.application;
        if (context == null) {
            return 2;
        }

        return cachedDensity = context.getResources().getDisplayMetrics().density;
    }
}
