/*
 * Unchecked playback failure that carries a recoverable flag (true by default) and a numeric code
 * (0 by default); `MediaSource` stores one in its `error` field.
 */
package com.cyvolio.vodplayer.playback;

public final class PlaybackError extends Error {
    public PlaybackError() {
        super();
    }

    public PlaybackError(String message) {
        super(message);
    }

    public boolean recoverable = true;

    public int code = 0;
}
