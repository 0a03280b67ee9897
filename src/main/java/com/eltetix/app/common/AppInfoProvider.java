/*
 * Declares the two values the app asks of its host: whether it runs silent and its channel name.
 */
package com.eltetix.app.common;

public interface AppInfoProvider {
    boolean isSilent();

    String getChannelName();
}
