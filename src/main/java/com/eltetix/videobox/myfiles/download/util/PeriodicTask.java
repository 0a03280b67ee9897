/*
 * A Runnable that calls doWork on the given Handler every 1000 ms. start sets the interval and the
 * running flag, then schedules the first run one interval later. Each run removes pending copies
 * of itself, does the work, and reposts itself while running is still true. stop cancels pending
 * posts and clears the flag, so a stop called from inside doWork prevents the next repost. With a
 * null handler nothing is ever scheduled.
 */
package com.eltetix.videobox.myfiles.download.util;

import android.os.Handler;

/*
 * 任务
 */
public abstract class PeriodicTask implements Runnable {

    protected Handler handler;
    private long delay;
    private boolean running;

    public PeriodicTask(Handler executor) {
        this.handler = executor;
    }

    /**
     * 开始
     */
    public final void start() {
        this.delay = 1000L;
        this.running = true;
        if (handler != null) {
            // Removing before posting keeps repeated start calls from building several parallel
            // chains.
            handler.removeCallbacks(this);
            handler.postDelayed(this, delay);
        }
    }

    /**
     * 停止
     */
    public final void stop() {
        if (handler != null) {
            handler.removeCallbacks(this);
            running = false;
        }
    }

    @Override
    public final void run() {
        if (handler != null) {
            handler.removeCallbacks(this);
        }
        try {
            doWork();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            // A second removal drops any post that doWork itself queued, for example by calling
            // start, so at most one run is pending.
            handler.removeCallbacks(this);
            if (running) {
                handler.postDelayed(this, delay);
            }
        }
    }

    /**
     * 执行任务
     */
    public abstract void doWork();
}
