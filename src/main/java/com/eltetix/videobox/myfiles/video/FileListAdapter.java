/*
 * RecyclerView adapter for file rows with a selection mode. selectedItems tracks the chosen
 * FileItems alongside each item's own selected flag. Each bind copies the adapter's mode onto the
 * item and attaches fresh click and long-click listeners tied to the bound position. Select and
 * deselect changes are reported to selectionListener. removeItems drops rows locally and deletes
 * their records from DownloadRecordManager by uri. View type 1 builds a VideoItemHolder wired to
 * resultListener, and type -4 builds a spacer.
 */
package com.eltetix.videobox.myfiles.video;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.eltetix.common.database.model.MediaRecordComparable;
import com.eltetix.common.datalogic.playhistory.DownloadRecordManager;
import com.eltetix.videobox.main.library.favorite.items.SpacerViewHolder;
import com.eltetix.videobox.myfiles.video.holder.VideoItemHolder;
import com.eltetix.videobox.myfiles.listener.SelectionListener;
import com.eltetix.videobox.search.results.associative.ItemActionCallback;
import com.eltetix.videobox.xlresource.adapter.BaseItemViewHolder;
import com.eltetix.videobox.xlresource.adapter.BaseResourceAdapter;

import java.util.ArrayList;
import java.util.List;

public final class FileListAdapter extends BaseResourceAdapter<FileItem> {
    /**
     * Package-private so the click and long-click listener classes can read it directly.
     */
    boolean selectionMode = false;
    String tabId;
    /*
    文件列表监听
     */
    SelectionListener selectionListener;
    /*
    列表结果监听
     */
    ItemActionCallback resultListener;
    /**
     * While null, both click handlers ignore taps and long presses.
     */
    SelectionCallback listener;

    private boolean allSelected = false;

    public interface SelectionCallback {
        //选中项目
        void onItemClicked(FileItem item);

        //开始编辑
        void onEnterSelection();
    }

    /**
     * onBindViewHolder 绑定视图
     *
     * @param viewObj  viewObj
     * @param position position
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewObj, int position) {
        bindItem((BaseItemViewHolder) viewObj, position);
    }

    /**
     * bindItem 绑定文件条目
     *
     * @param viewHolder viewHolder BaseItemViewHolder
     * @param position   position
     */
    @Override
    public final void bindItem(final BaseItemViewHolder viewHolder, final int position) {
        // Pushing the mode onto the item at bind time lets the holder draw the current mode after
        // a full rebind.
        getItem(position).selectionMode = selectionMode;

        //指定Item长按监听,如果条目类型为-3，设置为空
        if (getItem(position).type != -3) {
            viewHolder.itemView.setOnLongClickListener(new ItemLongClickListener(this, position));
        } else {
            viewHolder.itemView.setOnLongClickListener(null);
        }
        // The listener captures the position at bind time, so it relies on the
        // notifyDataSetChanged calls below to rebind after any change.
        viewHolder.itemView.setOnClickListener(new ItemClickListener(this, position));
        super.bindItem(viewHolder, position);
    }

    /**
     * setSelectionMode 选择模式
     *
     * @param enabled 能否编辑
     */
    public final void setSelectionMode(boolean enabled) {
        // Nothing happens when the mode is unchanged, so no duplicate callbacks fire.
        if (selectionMode != enabled) {
            selectionMode = enabled;
            if (!enabled) {
                // Leaving the mode clears every selection, which reports a zero count before the
                // edit-mode callback fires.
                deselectAll();
            }
            setItems(getItems());
            this.notifyDataSetChanged();

            if (selectionListener != null) {
                selectionListener.onEditModeChanged(enabled);
            }
        }
    }

    /**
     * isSelected 是否选中item
     *
     * @param position position
     * @return true or false
     */
    public final boolean isSelected(int position) {
        // Reads the item's flag, not the selectedItems list.
        return items.get(position).selected;
    }

    /**
     * setItemSelected 设置item选中
     *
     * @param pos      pos
     * @param olderValue olderValue
     */
    public final void setItemSelected(int pos, boolean olderValue) {
        // olderValue is the row's current state, and the call flips it. true removes the item and
        // unselects it; false adds the item once and selects it. Example: with 3 rows and 2
        // selected, selecting the third makes the sizes 3 == 3, so allSelected becomes true.
        FileItem item = getItem(pos);

        // When the position yields no item, only the refresh happens.
        if (item != null) {
            if (olderValue) {
                selectedItems.remove(item);
            } else {
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
            }
            allSelected = selectedItems.size() == getItems().size();
            item.selected = !olderValue;
        }
        notifyDataSetChanged();
    }

    /**
     * removeItems 移除items
     *
     * @param itemsToRemove itemsToRemove
     */
    public final void removeItems(List<FileItem> itemsToRemove) {
        items.removeAll(itemsToRemove);
        List<String> uris = new ArrayList<>();
        for (FileItem fileItem : itemsToRemove) {
            // Every removed item's data must be a MediaRecordComparable, or the cast throws.
            MediaRecordComparable record = (MediaRecordComparable) fileItem.data;
            String uri = record.getUri();
            uris.add(uri);
        }
        // The record store is called only when at least one uri was collected.
        if (!uris.isEmpty()) {
            DownloadRecordManager.getInstance().removeAll(uris);
        }
        // The whole selection is cleared, not only the removed rows.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    protected List<FileItem> selectedItems = new ArrayList<>();

    /**
     * getSelectedItems 选中items
     *
     * @return list文件条目
     */
    public final List<FileItem> getSelectedItems() {
        // Returns a copy, so callers cannot change the adapter's selection through it.
        return new ArrayList<>(selectedItems);
    }

    /**
     * selectAll 全部选中
     */
    public final void selectAll() {
        for (FileItem item : getItems()) {
            item.selected = true;
        }

        selectedItems.clear();
        selectedItems.addAll(getItems());
        allSelected = true;
        // selectionListener must be set before selectAll or deselectAll is called.
        selectionListener.onSelectionChanged(selectedItems.size(), true);
        notifyDataSetChanged();
    }

    /**
     * deselectAll 全部取消
     */
    public final void deselectAll() {
        for (FileItem item : getItems()) {
            item.selected = false;
        }
        selectedItems.clear();
        allSelected = false;
        notifyDataSetChanged();
        selectionListener.onSelectionChanged(selectedItems.size(), false);
    }

    /**
     * onCreateViewHolder 创建item
     *
     * @param parent   parent
     * @param viewType viewType
     * @return ViewHolder
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the file row type created by FileItem.
        switch (viewType) {
            case 1:
                return VideoItemHolder.create(parent, resultListener);
            case -4:
                return new SpacerViewHolder(parent.getContext());
            default:
                return null;
        }
    }
}
