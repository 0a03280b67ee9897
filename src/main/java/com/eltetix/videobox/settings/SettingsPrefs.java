/*
 * Holds a single preference helper for the "settings" store.
 */
package com.eltetix.videobox.settings;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.app.common.util.PreferenceHelper;

public final class SettingsPrefs {
  private SettingsPrefs(){}

  public static final class InstanceHolder {
    private static SettingsPrefs INSTANCE = new SettingsPrefs();

    public static SettingsPrefs getInstance() {
      return INSTANCE;
    }
  }

  /**
   * Built with the application context when the holder class first loads, so that context must
   * exist before getInstance is called.
   */
  public PreferenceHelper prefs = new PreferenceHelper(ThunderApplication.getAppContext(), "settings");

}
