/*
 * Runnable that fills the resolver's cached volume paths from the application context.
 */
package com.eltetix.app.common.util;

import com.eltetix.app.common.AppGlobals;

public final class StorageUtils$1 implements Runnable {
    @Override
    public final void run() {
        StorageUtils.StoragePathResolver.init(AppGlobals.InstanceHolder.instance.application);
    }
}
