/*
 * Keeps one row per download task in insertion order, plus the state last seen for each task id;
 * both are guarded by the object's lock. update and remove change them under the lock, then report
 * after the lock is released through listener. listener posts each event to the main thread and
 * passes it to every registered listener. getTasks returns a copy, so callers can iterate without
 * holding the lock.
 */
package com.eltetix.videobox.myfiles.download.tasklist;

import android.os.Handler;
import android.os.Looper;

import com.eltetix.videobox.myfiles.download.task.DownloadItem;
import com.eltetix.videobox.myfiles.tasklist.model.TaskItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download tasks as rows (TaskItems, one per DownloadItem, kept by task id). Changes come from
 * the task list thread; listeners are called on the main thread.
 */
public final class TaskList {

    public interface Listener {
        void onItemRemoved(Collection<TaskItem> items);

        void onItemInserted(List<TaskItem> items);

        void onDataChanged();

        void onRefreshRequested();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets listeners be added or removed from any thread while a posted event
     * iterates over them.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<TaskItem> tasks = new ArrayList<>();
    /** The state of each task when last seen, by task id. */
    private final HashMap<Long, Integer> states = new HashMap<>();

    /** Set once the first update has arrived. */
    public volatile boolean ready = false;
    public volatile boolean notifyEnabled = false;

    /**
     * Forwards each call to every listener on the main thread.
     */
    public final Listener listener = new Listener() {
        @Override
        public void onItemRemoved(final Collection<TaskItem> items) {
            // Each event is its own post on the main looper, so registered listeners receive
            // events in the order they were reported.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener l : listeners) {
                        l.onItemRemoved(items);
                    }
                }
            });
        }

        @Override
        public void onItemInserted(final List<TaskItem> items) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener l : listeners) {
                        l.onItemInserted(items);
                    }
                }
            });
        }

        @Override
        public void onDataChanged() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener l : listeners) {
                        l.onDataChanged();
                    }
                }
            });
        }

        @Override
        public void onRefreshRequested() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener l : listeners) {
                        l.onRefreshRequested();
                    }
                }
            });
        }
    };

    public void addListener(Listener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public synchronized List<TaskItem> getTasks() {
        // Returns a copy, so the caller can iterate while another thread updates the list.
        return new ArrayList<>(tasks);
    }

    public synchronized int size() {
        return tasks.size();
    }

    public synchronized void clear() {
        tasks.clear();
        states.clear();
        ready = false;
        // After clear, the next update sees every task as new and reports all of them as inserted;
        // ready stays false until that update arrives.
        notifyEnabled = false;
    }

    public void remove(List<DownloadItem> items) {
        List<TaskItem> removed = new ArrayList<>();
        synchronized (this) {
            for (Iterator<TaskItem> it = tasks.iterator(); it.hasNext(); ) {
                TaskItem row = it.next();
                // Removing a task's state entry as well means a later update that contains the
                // same task inserts a fresh row for it.
                if (items.contains(row.getDownloadItem())) {
                    it.remove();
                    states.remove(row.taskId);
                    removed.add(row);
                }
            }
        }
        if (!removed.isEmpty()) {
            // Reports only when something was removed, and does so after the lock has been
            // released.
            listener.onItemRemoved(removed);
        }
    }

    /**
     * Adds rows for new tasks; a task whose state changed since the last update changes the data.
     */
    public void update(List<DownloadItem> items) {
        List<TaskItem> inserted = new ArrayList<>();
        boolean changed = false;
        synchronized (this) {
            for (DownloadItem item : items) {
                // put returns the previous state, and null means the task is seen for the first
                // time. For example, a first update with id 7 in state 2 inserts a row; a second
                // update with state 3 finds 2, which differs, and marks a change.
                Integer lastState = states.put(item.getId(), item.getState());
                if (lastState == null) {
                    TaskItem row = new TaskItem(0, item, item.getId());
                    tasks.add(row);
                    inserted.add(row);
                } else if (lastState != item.getState()) {
                    changed = true;
                }
            }
            // Set even when the list is empty, so an update with no tasks still counts as the
            // first update.
            ready = true;
        }
        // Insertions are reported before the data change, and both are reported after the lock has
        // been released.
        if (!inserted.isEmpty()) {
            listener.onItemInserted(inserted);
        }
        if (changed) {
            listener.onDataChanged();
        }
    }
}
