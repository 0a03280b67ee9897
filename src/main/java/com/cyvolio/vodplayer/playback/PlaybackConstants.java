/*
 * Empty holder type; `PlaybackManager` uses an instance of it as the default value of its `player`
 * field.
 */
package com.cyvolio.vodplayer.playback;

public final class PlaybackConstants {
}
