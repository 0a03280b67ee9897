/*
 * Holds one embedded web view player along with flags that EmbeddedPlayerManager and the state
 * listener read and write. These flags record whether a start is awaited, whether the host paused
 * it (stalled) and whether the user can see it.
 */
package com.eltetix.videobox.main.home.videoplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.eltetix.videobox.crack.player.YTPlayerWebView;

public class EmbeddedPlayer {

    private static final String TAG = "a";

    public YTPlayerWebView webView;

    public boolean awaitingResume = false;

    boolean destroyed = false;
    public PlayerCallback listener;
    public Handler handler;
    boolean stalled;
    boolean userVisible;

    {
        handler = new Handler(Looper.getMainLooper());
        stalled = false;
        userVisible = true;
    }

    /**
     * Marks the player destroyed so the manager drops it at its next check, and cancels any
     * pending main-thread messages. It detaches the web view from its parent before destroying it.
     * It then sends onRelease to the callback and clears it, so later state events reach no
     * listener.
     */
    public final void destroy() {
        destroyed = true;
        awaitingResume = false;
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }

        if (listener != null) {
            listener.onRelease();
        }
        listener = null;

    }

    public interface PlayerCallback {
        void onReady();

        void onPlayStart();

        void onBuffering();

        void onEnded();

        void onRelease();
    }
}
