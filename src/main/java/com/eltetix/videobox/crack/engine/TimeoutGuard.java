/*
 * Base for tasks that carry started, stopped, finished and timed-out flags and a one-shot timeout.
 * finished and timedOut are read under lock so the timer and worker threads see the same values.
 * scheduleTimeout puts a TimeoutTask on the shared TimerHolder, which calls onTimeout unless the
 * task has already finished or timed out.
 */
package com.eltetix.videobox.crack.engine;

import java.util.TimerTask;

public abstract class TimeoutGuard {

    /**
     * 互斥锁
     */
    final Object lock = new Object();
    /**
     * 超时定时器
     */
    public TimerHolder timer;
    /**
     * 超时计时器的TimerTask， 用于取消任务
     */
    private TimerTask timeoutTask;
    /**
     * 是否已完成。
     */
    boolean finished;
    /**
     * 是否已经超过超时时间。
     */
    private boolean timedOut = false;
    /**
     * 是否已经开始。
     */
    boolean started;
    /**
     * 是否已经停止。
     */
    boolean stopped;
    /**
     * 超时时间，单位毫秒
     */
    private int timeoutMillis;

    /**
     * -------------------------------------------------<br>
     * 构造函数
     */
    public TimeoutGuard() {
        this.finished = false;
        this.started = false;
        this.stopped = false;
        // Every task times out after 20000 ms, that is 20 seconds, since nothing here changes this
        // value.
        this.timeoutMillis = 20000;
    }

    /**
     * 获取此任务是否超时。
     */
    public final boolean getTimedOut() {
        boolean result = false;
        synchronized (lock) {
            result = timedOut;
        }
        return result;
    }

    final void setTimedOut(boolean timedOut) {
        synchronized (lock) {
            this.timedOut = timedOut;
        }
    }

    /**
     * 获取此任务是否已完成。
     */
    public final boolean getFinished() {
        boolean result = false;
        synchronized (lock) {
            result = finished;
        }
        return result;
    }

    /**
     * 任务超时回调。
     */
    protected abstract void onTimeout();

    /**
     * 计划超时操作
     */
    final void scheduleTimeout() {
        this.timeoutTask = new TimeoutTask();
        // timer must be set before this call. Each call creates a new TimeoutTask and replaces the
        // old reference without cancelling it, which is why TaskRunner calls cancelTimeout first.
        this.timer.timer.schedule(timeoutTask, this.timeoutMillis);
    }

    /**
     * 取消超时
     */
    final void cancelTimeout() {
        // Does nothing when no timeout is pending; after cancelling, the reference is cleared.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * 超时任务
     */
    protected final class TimeoutTask extends TimerTask {
        public final void run() {
            // Runs on the timer thread, and a task that has finished or already timed out ignores
            // the late tick. timedOut is not set here; only setTimedOut changes it.
            if (!getFinished() && !getTimedOut()) {
                onTimeout();
            }
        }
    }

}
