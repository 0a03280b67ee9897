/*
 * Process-wide singleton that gives every SniffTask the same four-thread executor and
 * VideoSizeFetcher, so probe threads and the fetcher's record cache are shared across tasks.
 * taskMap lets the controller park a running task by page URL for the detail screen.
 */
package com.eltetix.videobox.web.browser.sniff;

import com.eltetix.x.common.executor.NamedThreadFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SniffManager {
    private static final SniffManager INSTANCE = new SniffManager();

    private ExecutorService executor = Executors.newFixedThreadPool(4, new NamedThreadFactory("XLSniff"));
    private VideoSizeFetcher mediaInfoLoader = new VideoSizeFetcher();
    ConcurrentHashMap<String, SniffTask> taskMap = new ConcurrentHashMap<>(3);

    private SniffManager() {
    }

    public static SniffManager getInstance() {
        return INSTANCE;
    }

    public final SniffTask createTask(SniffResult sniffResult) {
        return new SniffTask(sniffResult, mediaInfoLoader, executor);
    }

}
