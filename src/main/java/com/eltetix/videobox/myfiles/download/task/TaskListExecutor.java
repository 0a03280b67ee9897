/*
 * Process-wide holder of one single-thread executor named "XLTask-List", so work submitted to it
 * runs one task at a time in submission order.
 */
package com.eltetix.videobox.myfiles.download.task;

import com.eltetix.videobox.myfiles.download.util.HandlerExecutor;
import com.eltetix.x.common.executor.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskListExecutor {
    HandlerExecutor handlerExecutor;
    public ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("XLTask-List"));

    private TaskListExecutor() {}

    /**
     * The instance is created when Holder is first used; the private constructor keeps other code
     * from making more.
     */
    public static final class Holder {
        public static TaskListExecutor instance = new TaskListExecutor();

    }
}
