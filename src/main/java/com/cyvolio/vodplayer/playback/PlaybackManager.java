/*
 * Process-wide registry of active playback sessions, keyed by session id. The singleton is created
 * lazily with double-checked locking, and it registers itself in the app globals when constructed.
 * Sessions are added and removed by callers and looked up by id from a concurrent map, so these
 * calls may come from any thread.
 */
package com.cyvolio.vodplayer.playback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eltetix.app.common.AppGlobals;

import java.util.concurrent.ConcurrentHashMap;

public class PlaybackManager {
    private static volatile PlaybackManager instance;

    public static PlaybackManager getInstance() {
        // The `volatile` instance plus the second check inside the lock ensure only one manager is
        // built, even when the first calls race.
        if (instance == null) {
            synchronized (PlaybackManager.class) {
                if (instance == null) {
                    instance = new PlaybackManager();
                }
            }
        }
        return instance;
    }

    private PlaybackConstants placeholder = new PlaybackConstants();
    public PlaybackConstants player = placeholder;
    private ConcurrentHashMap<Long, PlaybackSession> sessions = new ConcurrentHashMap<>();

    private PlaybackManager() {
        // Registers the new instance with the app globals, keyed by this class.
        AppGlobals.InstanceHolder.instance.putExtra(PlaybackManager.class, this);
    }

    public final void addSession(@NonNull PlaybackSession session) {
        // Ids come from `PlaybackSession`'s counter. Adding a session whose id is already present
        // replaces the earlier entry.
        sessions.put(session.id, session);
    }

    public final void removeSession(@NonNull PlaybackSession session) {
        sessions.remove(session.id);
    }

    /**
     * Returns null when no session with that id is registered.
     */
    public final @Nullable PlaybackSession getSession(long id) {
        return sessions.get(id);
    }
}
