/*
 * Watches a set of directories for file changes and reports them in batches on its own background
 * thread. Each PathObserver turns the raw events for one directory into PathEventListener calls.
 * That listener files each path into one of two pending sets and schedules a delayed message, and
 * handleMessage later drains both sets into the FileChangeListener. Paths that appear (moved in,
 * new directories, or new files once closed after writing) reach onFilesAdded, and paths moved out
 * or deleted reach onFilesRemoved. Directories can be registered before or after startWatching.
 */
package com.eltetix.videobox.myfiles.index;

import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public final class FileMonitor implements Handler.Callback {
    /**
     * 监听变化的目录
     */
    private ConcurrentHashMap<String, PathObserver> watchers = new ConcurrentHashMap<>();
    /**
     * 是否已经开始监听
     */
    private boolean started = false;
    private HandlerThread thread;
    /**
     * Runs handleMessage on the MediaFileMonitor thread, so FileChangeListener callbacks arrive
     * there and not on the caller's thread.
     */
    private Handler handler;

    /**
     * Holds pending paths reported through onFileAdded, that is, paths moved out or deleted. Both
     * sets are guarded by the createdPaths monitor, and a path sits in at most one of them, so the
     * latest event for it wins.
     */
    private HashSet<String> createdPaths = new HashSet<>();
    /**
     * Holds pending paths reported through onFileRemoved, that is, paths moved in, new directories
     * and new files closed after writing.
     */
    private HashSet<String> deletedPaths = new HashSet<>();

    private FileChangeListener callback;

    public FileMonitor(FileChangeListener listener) {
        this.callback = listener;

        thread = new HandlerThread("MediaFileMonitor");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    /**
     * 监听事件回调
     */
    private PathEventListener listener = new PathEventListener() {
        @Override
        public void onFileAdded(String path) {
            synchronized (createdPaths) {
                createdPaths.add(path);
                deletedPaths.remove(path);
            }
            // Each event queues its own message, and the first one to fire drains both sets, so
            // events inside the delay are merged. For example, three deletes 100 ms apart queue
            // three messages: the first delivers all three paths in one call, and the other two
            // find the sets empty.
            handler.sendEmptyMessageDelayed(1, 500);
        }

        @Override
        public void onFileRemoved(String path) {
            synchronized (createdPaths) {
                deletedPaths.add(path);
                createdPaths.remove(path);
            }
            // Appearing paths wait 1000 ms, but any earlier message of either kind also flushes
            // them.
            handler.sendEmptyMessageDelayed(2, 1000);
        }

        @Override
        public void onDirectoryGone(String path) {
            // Stops and drops the observer of a directory that was itself deleted; nothing here
            // registers it again if the directory comes back.
            removePath(path);
        }
    };

    final synchronized void addPath(String path) {
        // Empty and already registered paths are ignored, so each directory has one observer. If
        // watching has already begun, the new observer starts at once.
        if (TextUtils.isEmpty(path) || watchers.containsKey(path)) {
            return;
        }

        PathObserver observer = new PathObserver(path, listener);
        watchers.put(path, observer);
        if (started) {
            observer.startWatching();
        }
    }

    final synchronized void removePath(String path) {
        if (TextUtils.isEmpty(path) || !watchers.containsKey(path)) {
            return;
        }

        PathObserver observer = watchers.remove(path);
        observer.stopWatching();
    }

    /**
     * Marks the monitor as started so that later addPath calls start their own observers, then
     * starts every observer registered so far.
     */
    final synchronized void startWatching() {
        started = true;
        for (PathObserver observer : watchers.values()) {
            observer.startWatching();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both message codes are handled the same way. Each pending set is copied and cleared
        // under the lock, and the listener is called outside the lock, so events can keep arriving
        // during the callback.
        switch (msg.what) {
            case 1:
            case 2:
                if (!createdPaths.isEmpty()) {
                    HashSet<String> files;
                    synchronized (createdPaths) {
                        files = new HashSet<>(createdPaths);
                        createdPaths.clear();
                    }
                    if (callback != null) {
                        // Paths reported through onFileAdded (moved out or deleted) are passed on
                        // as removed files.
                        callback.onFilesRemoved(files);
                    }
                }
                if (!deletedPaths.isEmpty()) {
                    ArrayList<String> files;
                    synchronized (createdPaths) {
                        files = new ArrayList<>(deletedPaths);
                        deletedPaths.clear();
                    }
                    if (callback != null) {
                        // Paths reported through onFileRemoved (moved in or created) are passed on
                        // as added files.
                        callback.onFilesAdded(files);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    interface FileChangeListener {
        void onFilesRemoved(Collection<String> files);

        void onFilesAdded(Collection<String> file);
    }

    /**
     * Observes one directory for creates, moves, deletes, write-closes and its own deletion. Event
     * names arrive relative to that directory, and the observer does not cover subfolders.
     */
    static final class PathObserver extends FileObserver {
        private String path;
        private FileMonitor.PathEventListener listener;
        /**
         * Holds the relative names of files that were created but not yet closed after writing.
         */
        private HashSet<String> pendingCreated = new HashSet<>();

        PathObserver(String path, FileMonitor.PathEventListener listener) {
            super(path, CREATE | MOVED_TO | MOVED_FROM | DELETE | DELETE_SELF | CLOSE_WRITE);
            this.path = path;
            this.listener = listener;
        }

        @Override
        public void onEvent(int event, @Nullable String path) {
            if (event == FileObserver.MOVED_TO) {
                // 文件被移动进来了
                if (path == null) {
                    return;
                }
                File file = new File(this.path, path);
                listener.onFileRemoved(file.getAbsolutePath());
            } else if (event == FileObserver.CREATE) {
                // 创建了文件
                if (path == null) {
                    return;
                }
                File file = new File(this.path, path);
                // A new directory is reported right away, since no CLOSE_WRITE follows it.
                if (file.isDirectory()) {
                    listener.onFileRemoved(file.getAbsolutePath());
                    return;
                }
                // 文件创建，等文件关闭后，证明文件写入完成
                pendingCreated.add(path);
            } else if (event == FileObserver.CLOSE_WRITE) {
                // 写入完成
                if (path == null) {
                    return;
                }
                // Only a close that follows a CREATE counts; closing an existing file after
                // editing it is ignored.
                if (pendingCreated.contains(path)) {
                    pendingCreated.remove(path);
                    listener.onFileRemoved(resolveChildPath(path));
                }
            } else if (event == FileObserver.MOVED_FROM
                    || event == FileObserver.DELETE) {
                // 文件被移动出去了，或文件被删除了
                if (path == null) {
                    return;
                }
                listener.onFileAdded(resolveChildPath(path));
            } else if (event == FileObserver.DELETE_SELF) {
                // 目录本身被删除
                listener.onDirectoryGone(this.path);
            }
        }

        /**
         * Joins the watched directory and a child name with one slash: '/sdcard' or '/sdcard/'
         * with 'a.mp4' both give '/sdcard/a.mp4'.
         */
        private String resolveChildPath(String child) {
            if (this.path.endsWith("/")) {
                return path + child;
            }
            return path + "/" + child;
        }
    }

    /**
     * 目录变化通知
     */
    public interface PathEventListener {
        void onFileAdded(String path);

        void onFileRemoved(String path);

        void onDirectoryGone(String path);
    }
}
