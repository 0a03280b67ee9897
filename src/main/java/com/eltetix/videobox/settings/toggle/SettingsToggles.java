/*
 * Snapshot of three boolean feature switches, feedback, upgrade and share, read from the settings
 * preferences once at construction with false as the default; later preference changes do not
 * reach an existing instance.
 */
package com.eltetix.videobox.settings.toggle;

import com.eltetix.videobox.settings.SettingsPrefs;

import java.util.HashMap;
import java.util.Map;

public final class SettingsToggles {

    public Map<String, Boolean> switches = new HashMap<>();

    public SettingsToggles() {
        switches.put("feedback", SettingsPrefs.InstanceHolder.getInstance().prefs.getBoolean("feedback", false));
        switches.put("upgrade", SettingsPrefs.InstanceHolder.getInstance().prefs.getBoolean("upgrade", false));
        switches.put("share", SettingsPrefs.InstanceHolder.getInstance().prefs.getBoolean("share", false));
    }

    public final boolean isEnabled(String id) {
        return switches.get(id);
    }

}
