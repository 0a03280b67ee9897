/*
 * Enum singleton that collects task list managers and, on notifyRefresh, calls scheduleRefresh(0)
 * on each.
 */
package com.eltetix.videobox.myfiles.download.data.sync;

import com.eltetix.videobox.myfiles.download.tasklist.TaskListManager;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Asks every registered task list to refresh its items at once.
 */
public enum TaskRefreshNotifier {
    INSTANCE;

    /**
     * A copy-on-write set ignores repeated registration and lets notifyRefresh iterate while
     * another thread registers.
     */
    private final CopyOnWriteArraySet<TaskListManager> managers = new CopyOnWriteArraySet<>();

    public void register(TaskListManager manager) {
        managers.add(manager);
    }

    public void notifyRefresh() {
        for (TaskListManager manager : managers) {
            manager.scheduleRefresh(0);
        }
    }
}
