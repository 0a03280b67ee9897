/*
 * A single on/off flag that is on unless something sets it off.
 */
package com.eltetix.videobox.config.model;

public final class FeatureSwitch {
    public boolean enabled = true;
}
