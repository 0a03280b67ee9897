/*
 * Base RecyclerView holder for task-list rows, holding the owning DownloadListAdapter, a selected
 * flag and a MyFilesMarker callback, all set from outside. Subclasses override bindItem to draw a
 * TaskItem; here it and the static lifecycle hooks do nothing.
 */
package com.eltetix.videobox.myfiles.tasklist.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltetix.videobox.myfiles.center.MyFilesMarker;
import com.eltetix.videobox.myfiles.download.tasklist.DownloadListAdapter;

public class TaskViewHolder extends RecyclerView.ViewHolder {

    public static void onAttached() {}
    public static void onDetached() {}

    protected DownloadListAdapter adapter;
    /**
     * Holder-wide selection-mode flag, unlike the per-row checked flag on TaskItem.
     */
    protected boolean selected;
    protected MyFilesMarker callback;

    public static void onRecycled() {}

    public TaskViewHolder(View itemView) {
        super(itemView);
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final DownloadListAdapter getAdapter() {
        return adapter;
    }

    public final void setAdapter(DownloadListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void setCallback(MyFilesMarker callback) {
        this.callback = callback;
    }

    /**
     * Empty here; DownloadCardViewHolder calls it through super before doing its own binding.
     */
    public void bindItem(TaskItem item) {
    }

}
