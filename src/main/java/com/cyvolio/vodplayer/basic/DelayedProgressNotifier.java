/*
 * Debounces state callbacks before forwarding them to a wrapped BasePlayer.StateListener on the
 * given Handler. Each onPlayStateChange call cancels the pending post, stores both arguments and
 * reposts itself, so only the last call within the delay window reaches the listener, with its
 * arguments in the same order.
 */
package com.cyvolio.vodplayer.basic;

import android.os.Handler;
import android.support.annotation.NonNull;

public final class DelayedProgressNotifier implements BasePlayer.StateListener, Runnable {

    private BasePlayer.StateListener listener;
    @NonNull
    private Handler handler;
    private int state;
    private int progress;

    public DelayedProgressNotifier(@NonNull Handler handler, BasePlayer.StateListener listener) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.removeCallbacks(this);
        if (listener != null) {
            listener.onPlayStateChange(progress, state);
        }
    }

    @Override
    public final void onPlayStateChange(int state, int duration) {
        long delayMs = 0;
        // A second argument of 1 is delayed 500 ms, or 100 ms when the first argument is 16; any
        // other value is posted with no delay.
        if (duration == 1) {
            delayMs = 500;
            if (state == 16) {
                delayMs = 100;
            }
        }
        handler.removeCallbacks(this);
        // progress takes the first argument and state the second, matching the order in which run
        // passes them back.
        this.progress = state;
        this.state = duration;
        handler.postDelayed(this, delayMs);
    }
}
