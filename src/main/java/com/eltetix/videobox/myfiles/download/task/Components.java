package com.eltetix.videobox.myfiles.download.task;

import com.eltetix.videobox.myfiles.download.util.HandlerExecutor;
import com.eltetix.x.common.executor.NamedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Threads of the download engine: the task thread (set by DownloadManager) and a small pool for
 * file lookups.
 */
final class Components {
    HandlerExecutor taskThread;
    Executor threadPool = Executors.newFixedThreadPool(2, new NamedThreadFactory("XLTask-Pool"));

    static final class ComponentsHolder {
        static final Components instance = new Components();
    }
}
