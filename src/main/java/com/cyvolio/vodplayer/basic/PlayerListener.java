/*
 * Callbacks a player sends for state changes, progress, info codes and a switch to a new
 * MediaSource.
 */
package com.cyvolio.vodplayer.basic;

import com.cyvolio.vodplayer.playback.MediaSource;

public interface PlayerListener {
    void onPlayerStateChanged(int state);

    void onPlayerProgress(int position, int duration);

    void onPlayerInfo(int code, int durationMs, Object obj);

    void onPlayerChanged(MediaSource source);
}
