/*
 * Wraps one row of the task list: an int type, an arbitrary payload, a task id and a checked flag
 * for multi-select. The download accessors return null unless the payload is a DownloadItem, so
 * callers must null-check them.
 */
package com.eltetix.videobox.myfiles.tasklist.model;

import com.eltetix.videobox.myfiles.download.task.DownloadItem;
import com.eltetix.videobox.myfiles.download.task.DownloadTaskInfo;

public final class TaskItem {

    /**
     * The -1 default is always replaced, since the only constructor assigns taskId.
     */
    public long taskId = -1;
    public int type;
    public Object data;
    protected boolean checked;

    public TaskItem(int type, Object data, long taskId) {
        this.type = type;
        this.data = data;
        this.taskId = taskId;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final DownloadItem getDownloadItem() {
        return data instanceof DownloadItem ? (DownloadItem) data : null;
    }
    public final DownloadTaskInfo getTaskInfo() {
        return data instanceof DownloadItem ? ((DownloadItem) data).getTaskInfo() : null;
    }
    /**
     * Accepts only the type codes 0 and 1.
     */
    public static boolean isValidType(int type) {
        return type == 1 || type == 0;
    }
}
