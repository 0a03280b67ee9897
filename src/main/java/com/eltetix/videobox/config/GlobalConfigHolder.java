/*
 * Eagerly created singleton that exposes the GlobalConfig instance through a public field, fetched
 * once when this class loads.
 */
package com.eltetix.videobox.config;

public final class GlobalConfigHolder {

    private GlobalConfigHolder() {
        config = GlobalConfig.getInstance();
    }

    public GlobalConfig config;

    private static GlobalConfigHolder instance = new GlobalConfigHolder();

    public static GlobalConfigHolder getInstance() {
        return instance;
    }
}
