/*
 * Sweeps the owner Cracker's two task lists, starting each task that has not started yet and
 * removing finished or timed-out ones. Each list is handled under its own lock: first the
 * SniffTasks, then the UrlSniffTasks.
 */
package com.eltetix.videobox.crack.engine;

import java.util.Iterator;

/**
 * Crack任务执行器
 */
final class TaskRunner implements Runnable {

    /**
     * Crack对象
     */
    final Cracker cracker;

    /**
     * -------------------------------------------------<br>
     * 构造函数
     */
    TaskRunner(Cracker cracker) {
        this.cracker = cracker;
    }

    /**
     * -------------------------------------------------<br>
     * 启动任务列表中尚未开始的任务，并移除已超时或已完成的任务。
     */
    public final void run() {
        final Cracker owner = this.cracker;

        // 检查任务列表中的任务。
        synchronized (owner.tasks) {
            Iterator<SniffTask> tasks = owner.tasks.iterator();
            while (tasks.hasNext()) {
                SniffTask task = tasks.next();
                // A task that is finished, timed out or already started is skipped; it is removed
                // only when finished or timed out, so a started task stays in the list until then.
                if (task.getFinished() || task.getTimedOut() || task.started) {
                    if (task.getTimedOut() || task.getFinished()) {
                        tasks.remove();
                    }
                    continue;
                }

                // Every task gets the owner's SniffCache and the one shared TimerHolder that
                // destroy cancels.
                task.cache = owner.settings;
                task.timer = owner.timer;
                task.start();

                // startCrack runs while the tasks lock is held; on a cache hit, the dispatch work
                // goes to the pool, where it waits for this lock.
                owner.startCrack(task.url);

            }
        }

        // 检查推荐任务列表中的任务。
        synchronized (owner.recommendTasks) {
            Iterator<UrlSniffTask> tasks = owner.recommendTasks.iterator();
            while (tasks.hasNext()) {
                UrlSniffTask task = tasks.next();
                if (task.getFinished() || task.getTimedOut() || task.started) {
                    if (task.getTimedOut() || task.getFinished()) {
                        tasks.remove();
                    }
                    continue;
                }

                task.timer = owner.timer;
                // started is set here by hand, and any earlier timeout is cancelled before a new
                // one is scheduled on the shared timer.
                task.started = true;
                task.cancelTimeout();
                task.scheduleTimeout();
                // The runner is called directly, not posted, so the script is evaluated on
                // whichever thread runs this sweep.
                new RecommendCrackRunner(owner, task).run();
            }
        }
    }
}
