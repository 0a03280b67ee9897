package com.eltetix.x.common.util.task;

/**
 * The callback a task holds for whoever started it. Its only user, {@code DownloadTaskInfo.callback}, keeps the
 * reference and calls nothing on it.
 */
public interface TaskCallback {
}
