/*
 * Holds a push switch, on by default, and a url.
 */
package com.eltetix.videobox.config.model;

public final class PushConfig {
    public boolean enabled = true;
    public String url;

}
