/*
 * Keeps one process-wide player slot and pauses or resumes its web view as the observed lifecycle
 * owner pauses or resumes. It does the same when the registered sender reports a visibility
 * change. Each entry point first drops the player if it has been destroyed. Pausing sets stalled,
 * which resume and visibility handling check to decide whether the web view must be resumed.
 */
package com.eltetix.videobox.main.home.videoplayer;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

public class EmbeddedPlayerManager implements LifecycleObserver {

    private static final String TAG = "EmbeddedPlayerManager";

    public EmbeddedPlayer player;
    public Object sender;

    private boolean userVisible = true;

    private static volatile EmbeddedPlayerManager instance;

    private EmbeddedPlayerManager() {

    }

    /**
     * Double-checked locking on the volatile field creates the manager only once, even if threads
     * race on the first call.
     */
    public static EmbeddedPlayerManager getInstance() {
        if (instance == null) {
            synchronized (EmbeddedPlayerManager.class) {
                if (instance == null) {
                    instance = new EmbeddedPlayerManager();
                }
            }
        }
        return instance;
    }

    public final void clearIfDestroyed() {
        if (player != null) {
            if (player.destroyed) {
                player = null;
            }
        }
    }

    /**
     * Resumes the web view only if the last visibility report was visible. Otherwise the player
     * stays stalled until onVisibilityChanged reports visible.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
        clearIfDestroyed();
        if (player != null) {
            if (userVisible) {
                EmbeddedPlayer current = player;
                if (current.webView != null) {
                    current.webView.onResume();
                    current.stalled = false;
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onActivityPause() {
        clearIfDestroyed();
        if (player != null) {
            EmbeddedPlayer current = player;
            if (current.webView != null) {
                current.webView.onPause();
                current.webView.evaluate("pauseVideo();");
                current.stalled = true;
            }
        }
    }

    /**
     * Reports from any object other than the stored sender are ignored. Becoming hidden only
     * pauses the video. Becoming visible resumes the web view if it was stalled, and also restarts
     * playback if a start is still awaited.
     */
    public final void onVisibilityChanged(Object sender, boolean visible) {
        if (this.sender != sender) {
            return;
        }
        userVisible = visible;
        clearIfDestroyed();
        if (player != null) {
            EmbeddedPlayer current = player;
            current.userVisible = visible;
            if (!visible) {
                if (current.webView != null) {
                    current.webView.evaluate("pauseVideo();");
                }
            } else if (current.stalled && current.webView != null) {
                current.webView.onResume();
                current.stalled = false;
                if (current.awaitingResume) {
                    current.webView.evaluate("playVideo();");
                }
            }
        }
    }
}
