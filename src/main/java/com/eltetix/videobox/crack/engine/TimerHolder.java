package com.eltetix.videobox.crack.engine;

import java.util.Timer;

/**
 * Container holding a Timer instance.
 */
public final class TimerHolder {
    Timer timer;

    /**
     * Each holder creates its own Timer immediately.
     */
    public TimerHolder() {
        this.timer = new Timer();
    }
}
