/*
 * Base class for a playlist-like playback session. Every instance gets a unique, increasing id at
 * construction, and that id is the key `PlaybackManager` stores it under. Subclasses supply item
 * access and the previous/next navigation.
 */
package com.cyvolio.vodplayer.playback;

import android.support.annotation.Nullable;

public abstract class PlaybackSession {
    private static volatile long idCounter = 0;

    private static synchronized long nextId() {
        // Pre-increment from 0, so the first session gets id 1; `synchronized` keeps concurrent
        // constructors from sharing an id.
        return ++idCounter;
    }

    public long id;

    public int state = 0;

    public PlaybackSession() {
        this.id = nextId();
    }

    public void setState(int state) {
        this.state = state;
    }

    public abstract @Nullable MediaSource getItem(int position);
    public abstract int getItemCount();
    public abstract int moveToPrevious();
    public abstract int getCurrentIndex();
    public abstract int getPreviousIndex();
    public abstract int getNextIndex();
    public abstract int moveToNext();
}
