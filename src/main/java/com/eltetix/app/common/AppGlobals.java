/*
 * Holds one process-wide instance, created on first use of the holder class, carrying the
 * Application, a map of extras and an AppInfoProvider. getProvider falls back to a provider that
 * reports not silent and an empty channel name when none was assigned. Both synchronized methods
 * lock on that instance.
 */
package com.eltetix.app.common;

import android.app.Application;
import android.support.annotation.NonNull;

import java.util.HashMap;

public final class AppGlobals {
    public Application application;
    private final HashMap<Object, Object> extras = new HashMap<>();
    public AppInfoProvider provider;

    private AppGlobals() {
    }

    public static final class InstanceHolder {
        public static final AppGlobals instance = new AppGlobals();
    }

    @NonNull
    public final synchronized AppInfoProvider getProvider() {
        // The fallback is stored, so later calls return the same object until someone assigns
        // provider directly.
        if (this.provider == null) {
            this.provider = new AppGlobals.DefaultProvider();
        }
        return this.provider;
    }

    public final synchronized void putExtra(Object key, Object value) {
        this.extras.put(key, value);
    }

    static final class DefaultProvider implements AppInfoProvider {
        DefaultProvider() {
        }

        @Override
        public final boolean isSilent() {
            return false;
        }

        @Override
        public final String getChannelName() {
            return "";
        }
    }
}
