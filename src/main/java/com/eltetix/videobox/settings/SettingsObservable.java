/*
 * Process-wide Observable that holds the current SettingsToggles and pushes them to registered
 * observers on demand.
 */
package com.eltetix.videobox.settings;

import com.eltetix.videobox.settings.toggle.SettingsToggles;

import java.util.Observable;

public final class SettingsObservable extends Observable {
  private SettingsObservable() { }

  public static SettingsObservable getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private static final class InstanceHolder {
    /**
     * Created when getInstance first touches the holder class.
     */
    private static SettingsObservable INSTANCE = new SettingsObservable();
  }

  public SettingsToggles state = new SettingsToggles();

  public final void refreshState() {
    publishState(this.state);
  }

  public final void publishState(SettingsToggles toggles) {
    // Needed because Observable.notifyObservers does nothing unless the changed flag is set.
    setChanged();
    notifyObservers(toggles);
  }
}
