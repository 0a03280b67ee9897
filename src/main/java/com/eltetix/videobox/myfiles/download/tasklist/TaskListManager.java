/*
 * Process-wide store that keeps DownloadItems by id and feeds them into one TaskList. Once reload
 * registers it as the DownloadManager listener, each onTasksUpdated runs on the worker thread.
 * There it drops stored ids missing from the new list, stores the rest, updates the TaskList and
 * refreshes each item's UI on the shared executor. scheduleRefresh refreshes info, status and
 * progress of every stored item on the worker, then asks the TaskList listener to redraw if
 * notifyEnabled is set. refreshHandler re-runs scheduleRefresh 2000 ms after an update.
 */
package com.eltetix.videobox.myfiles.download.tasklist;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.eltetix.videobox.myfiles.download.task.DownloadItem;
import com.eltetix.videobox.myfiles.download.task.DownloadManager;
import com.eltetix.videobox.myfiles.download.task.TaskListExecutor;
import com.eltetix.videobox.myfiles.download.task.TaskListener;
import com.eltetix.videobox.myfiles.download.util.HandlerExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public class TaskListManager implements TaskListener {

    private static TaskListManager instance;

    public boolean refreshEnabled = false;
    public boolean justCreated = false;

    /**
     * Background thread for updates and refreshes; it is started in the constructor.
     */
    private final HandlerExecutor worker = new HandlerExecutor("TaskListManager");
    ExecutorService executor = TaskListExecutor.Holder.instance.executor;

    /**
     * Keyed by DownloadItem id. It is written during updates, on the worker or on the caller when
     * the worker cannot take the task, and read by refresh runnables.
     */
    protected final ConcurrentHashMap<Long, DownloadItem> tasks =
            new ConcurrentHashMap<>(1);

    protected TaskList taskList = new TaskList();

    private TaskListManager() {
        worker.start();
    }

    public final void enableRefresh() {
        this.taskList.notifyEnabled = true;
    }

    /**
     * Creates the instance on first call, which also starts the worker thread.
     */
    public static TaskListManager getInstance() {
        if (instance == null) {
            synchronized (TaskListManager.class) {
                instance = new TaskListManager();
            }
        }
        return instance;
    }

    /**
     * Listens to the download manager again, which answers with the current tasks.
     */
    public final void reload() {
        DownloadManager.DownloadManagerHolder.instance.setListener(this);
    }

    public final TaskList getTaskList() {
        return taskList;
    }

    /**
     * Empties the TaskList and detaches from the DownloadManager; the tasks map keeps its items.
     */
    public final void release() {
        taskList.clear();
        DownloadManager.DownloadManagerHolder.instance.setListener(null);
    }

    public final void scheduleRefresh(long delayMs) {
        try {
            Runnable refresh = new Runnable() {
                @Override
                public void run() {
                    long now = SystemClock.elapsedRealtime();
                    // With no stored items, nothing is refreshed and the listener is not asked to
                    // redraw.
                    if (tasks != null && !tasks.isEmpty()) {
                        for (final DownloadItem item : tasks.values()) {
                            // Update info
                            item.refreshInfo(item.getTaskInfo(), now);

                            // Update status
                            item.refreshStatus(now, true);

                            // Update progress info
                            item.refreshProgress();
                        }

                        if (taskList.notifyEnabled) {
                            // Called on the worker thread, not the main thread.
                            taskList.listener.onRefreshRequested();
                        }
                    }
                }
            };
            // A positive delay needs the worker's Handler. If it is not available yet, the
            // RejectedExecutionException thrown here is caught below and the refresh is dropped; a
            // delay of 0 or less runs through worker.execute.
            if (delayMs > 0) {
                Handler handler = worker.getHandler();
                if (handler != null) {
                    handler.postDelayed(refresh, delayMs);
                } else {
                    throw new RejectedExecutionException();
                }
            } else {
                worker.execute(refresh);
            }
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    public final void disableRefresh() {
        taskList.notifyEnabled = false;
        // Also clears ready, which DownloadTaskFragment checks before doing a full rebind in
        // onCreate.
        taskList.ready = false;
    }

    public final void removeTasks(final List<DownloadItem> idsToRemove) {
        if (!idsToRemove.isEmpty()) {
            taskList.remove(idsToRemove);
        }
    }

    /**
     * The no-looper Handler constructor binds to the looper of the thread that creates the
     * manager. Message 0 triggers an immediate refresh, and returning false lets the Handler's own
     * handleMessage run afterwards.
     */
    Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                scheduleRefresh(0L);
            }
            return false;
        }
    });

    @Override
    public final void onTasksUpdated(final List<DownloadItem> list) {
        // The list travels to consume as the CallbackTask data.
        Runnable updateTaskInfoList = new HandlerExecutor.CallbackTask(list) {
            @Override
            public void consume(Object data) {
                List<DownloadItem> list = (List<DownloadItem>) data;

                // The first update arms a refresh 2000 ms later; later updates leave it in place,
                // so while downloads run the items refresh every 2000 ms.
                if (!refreshHandler.hasMessages(0)) {
                    refreshHandler.sendEmptyMessageDelayed(0, 2000);
                }

                long updateBegin = SystemClock.elapsedRealtime();
                // Handle removal first
                HashSet<Long> ids = new HashSet<>(tasks.keySet());
                if (!list.isEmpty()) {
                    // Filter out removed items
                    for (DownloadItem item : list) {
                        ids.remove(item.getId());
                    }

                    Runnable returnTask = new HandlerExecutor.CallbackTask(list) {
                        @Override
                        public void consume(Object data) {
                            List<DownloadItem> list = (List<DownloadItem>) data;
                            if (!list.isEmpty()) {
                                long begin = SystemClock.elapsedRealtime();
                                for (DownloadItem item : list) {
                                    item.refreshUi();
                                }

                                long cost = SystemClock.elapsedRealtime() - begin;
                                StringBuilder sb = new StringBuilder();
                                sb.append("UpdateTaskInfoList: refreshTaskUiInfo")
                                        .append(" - cost = ").append(cost).append("ms")
                                        .append(", size =  ").append(list.size());
                            }
                        }
                    };
                    // Item UI refresh runs on the shared executor, off the worker that applies the
                    // update.
                    executor.execute(returnTask);
                }

                // Remove pending delete items
                List<DownloadItem> itemsToDelete = new ArrayList<>();
                if (!ids.isEmpty()) {
                    for (Long id : ids) {
                        DownloadItem removed = tasks.remove(id);
                        if (removed != null) {
                            itemsToDelete.add(removed);
                        }
                    }
                }
                if (!itemsToDelete.isEmpty()) {
                    removeTasks(itemsToDelete);
                }
                for (DownloadItem item : list) {
                    tasks.put(item.getId(), item);
                }
                try {
                    // Update failures are printed and swallowed, so the rest of this pass still
                    // completes.
                    taskList.update(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                long cost = SystemClock.elapsedRealtime() - updateBegin;
                StringBuilder sb = new StringBuilder();
                sb.append("UpdateTaskInfoList: cost = ").append(cost).append("ms")
                        .append(", size =  ").append(list.size());
            }
        };

        // Falls back to running the update synchronously on the calling thread when the worker is
        // not alive or rejects the task.
        if (worker.isAlive()) {
            try {
                worker.execute(updateTaskInfoList);
                return;
            } catch (RejectedExecutionException ignored) {}
        }

        // Worker not alive or task rejected: run on the calling thread
        updateTaskInfoList.run();
    }

}
