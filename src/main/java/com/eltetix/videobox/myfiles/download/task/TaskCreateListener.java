/*
 * Receives the outcome of a task creation request: a task id on success or when it already exists,
 * a code on failure.
 */
package com.eltetix.videobox.myfiles.download.task;

public interface TaskCreateListener {
  void onCreateSucceeded(TaskCreateRequest request, int taskId);
  void onCreateFailed(TaskCreateRequest request, int code);
  void onAlreadyExists(TaskCreateRequest request, int taskId);
}
