/*
 * Keeps the rows in two lists, unfinished then finished, and maps adapter positions across both.
 * Every rebuild goes through regroup: bindDataSource, addItems, rebindAll and refreshPending.
 * regroup splits by isCompleted, sorts each group by descending taskId, refills both lists,
 * notifies the whole data set and then the change listener. Check state lives on the TaskItems,
 * and edit-mode and check changes report counts to the selection listener. Binding only flags rows
 * that now belong to the other group; refreshPending moves them.
 */
package com.eltetix.videobox.myfiles.download.tasklist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.eltetix.videobox.myfiles.center.MyFilesMarker;
import com.eltetix.videobox.myfiles.download.task.DownloadItem;
import com.eltetix.videobox.myfiles.listener.ActionListener;
import com.eltetix.videobox.myfiles.listener.SelectionListener;
import com.eltetix.videobox.myfiles.tasklist.model.TaskItem;
import com.eltetix.videobox.myfiles.tasklist.model.TaskViewHolder;
import com.eltetix.videobox.myfiles.tasklist.ui.DownloadCardViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Download cards: the unfinished group first, then the finished group, newest first in each.
 */
public final class DownloadListAdapter extends RecyclerView.Adapter<TaskViewHolder> {

    public interface ChangeListener {
        void onChanged();
    }

    public interface DeleteListener {
        void onDeleteTasks(List<TaskItem> items, boolean deleteFile);
    }

    public interface EditModeListener {
        void onEnterEditMode();
    }

    private final Context context;
    final ArrayList<TaskItem> unfinishedItems = new ArrayList<>();
    final ArrayList<TaskItem> finishedItems = new ArrayList<>();
    private boolean editMode = false;
    /** Set when a bound row sits in the wrong group; refreshPending() regroups. */
    boolean needsRefresh = false;
    /** Rows shown since the last bind of the data source. */
    int shownCount = 0;
    /** Rows added one by one since the last full bind. */
    boolean dirty = false;

    public ActionListener actionListener;
    public ChangeListener changeListener;
    public DeleteListener deleteListener;
    public EditModeListener editModeListener;
    public SelectionListener selectionListener;
    public MyFilesMarker marker;

    public DownloadListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rows whose DownloadItem is null are skipped, so they drop out of the list on the next
     * regroup. Index 0 holds the unfinished group and index 1 the finished one. For example,
     * unfinished task ids 3, 9 and 5 come out as 9, 5, 3.
     */
    static ArrayList<ArrayList<TaskItem>> groupByStatus(List<TaskItem> items) {
        ArrayList<TaskItem> unfinished = new ArrayList<>();
        ArrayList<TaskItem> finished = new ArrayList<>();
        for (TaskItem item : items) {
            DownloadItem download = item.getDownloadItem();
            if (download == null) {
                continue;
            }
            if (download.isCompleted()) {
                finished.add(item);
            } else {
                unfinished.add(item);
            }
        }
        Comparator<TaskItem> newestFirst = new Comparator<TaskItem>() {
            @Override
            public int compare(TaskItem a, TaskItem b) {
                // Long.compare gives the order without the overflow that subtracting two longs
                // could cause.
                return Long.compare(b.taskId, a.taskId);
            }
        };
        Collections.sort(unfinished, newestFirst);
        Collections.sort(finished, newestFirst);
        ArrayList<ArrayList<TaskItem>> groups = new ArrayList<>(2);
        groups.add(unfinished);
        groups.add(finished);
        return groups;
    }

    void fillItems(List<TaskItem> target, List<TaskItem> items) {
        target.clear();
        target.addAll(items);
        // regroup calls this twice. After the first call the count still includes the old finished
        // list, so only the value after the second call counts both new groups.
        shownCount = getItemCount();
    }

    void bindDataSource(TaskList source) {
        // A full bind replaces every row with the source's snapshot, which is why it clears dirty.
        regroup(source.getTasks());
        dirty = false;
    }

    void addItems(List<TaskItem> items) {
        List<TaskItem> all = allItems();
        for (TaskItem item : items) {
            // Rows already present by contains are skipped, so adding the same row twice does not
            // duplicate it.
            if (!all.contains(item)) {
                all.add(item);
            }
        }
        dirty = true;
        // Regrouping the merged list sorts it, so new rows take their sorted place instead of
        // going to the end.
        regroup(all);
    }

    void rebindAll() {
        regroup(allItems());
    }

    void refreshPending() {
        // The flag is cleared before rebuilding, so a bind during the rebuild that still finds a
        // misplaced row sets it again.
        needsRefresh = false;
        rebindAll();
    }

    private void regroup(List<TaskItem> items) {
        ArrayList<ArrayList<TaskItem>> groups = groupByStatus(items);
        fillItems(unfinishedItems, groups.get(0));
        fillItems(finishedItems, groups.get(1));
        notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    private List<TaskItem> allItems() {
        List<TaskItem> all = new ArrayList<>(unfinishedItems);
        all.addAll(finishedItems);
        return all;
    }

    boolean hasItems() {
        return getItemCount() > 0;
    }

    TaskItem getItemAt(int position) {
        // Positions below the unfinished size map into unfinishedItems, the rest into
        // finishedItems. For example, with 3 unfinished and 2 finished rows, position 4 gives
        // finishedItems.get(1). A position of getItemCount() or more throws.
        return position < unfinishedItems.size() ? unfinishedItems.get(position)
                : finishedItems.get(position - unfinishedItems.size());
    }

    void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode unchecks every row so the next session starts empty; entering keeps
        // the existing checks.
        if (!editMode) {
            for (TaskItem item : allItems()) {
                item.setChecked(false);
            }
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onEditModeChanged(editMode);
        }
        if (editMode) {
            // Reports the current count as soon as edit mode starts, so the selection display
            // starts from a real value.
            onItemCheckChanged();
        }
    }

    void setAllChecked(boolean checked, boolean notify) {
        for (TaskItem item : allItems()) {
            item.setChecked(checked);
        }
        // Passing false skips the full rebind for callers that refresh the views themselves; the
        // count is reported either way.
        if (notify) {
            notifyDataSetChanged();
        }
        onItemCheckChanged();
    }

    /**
     * Tells the selection listener how many rows are checked and whether that is all of them.
     */
    public void onItemCheckChanged() {
        int count = 0;
        for (TaskItem item : allItems()) {
            if (item.isChecked()) {
                count++;
            }
        }
        if (selectionListener != null) {
            // selectedAll needs at least one checked row, so an empty list never reports
            // everything selected. For example, 3 of 3 checked gives (3, true), and 0 of 0 gives
            // (0, false).
            selectionListener.onSelectionChanged(count, count > 0 && count == getItemCount());
        }
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return DownloadCardViewHolder.newInstance(context, this);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        TaskItem item = getItemAt(position);
        DownloadItem download = item.getDownloadItem();
        // A row belongs in the finished group only if its position is at or past the unfinished
        // size. A completed task bound in the unfinished part, or the reverse, sets needsRefresh
        // instead of moving the row, because moving it would change the adapter's data in the
        // middle of a bind.
        if (download != null && download.isCompleted() != (position >= unfinishedItems.size())) {
            needsRefresh = true;
        }
        holder.setSelected(editMode);
        holder.setCallback(marker);
        holder.bindItem(item);
    }

    @Override
    public long getItemId(int position) {
        // The task id serves as the row's item id.
        return getItemAt(position).taskId;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).type;
    }

    @Override
    public int getItemCount() {
        return unfinishedItems.size() + finishedItems.size();
    }
}
