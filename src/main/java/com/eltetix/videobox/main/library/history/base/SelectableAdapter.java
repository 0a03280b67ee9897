/*
 * RecyclerView adapter base that keeps the shown items, a separate list of selected items, and
 * edit-mode and all-selected flags read by the presenter. Binding copies the adapter's edit mode
 * into each item before the holder binds it, and view types and stable ids come from the items.
 * Selection changes update both each item's checked flag and selectedItems.
 */
package com.eltetix.videobox.main.library.history.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.eltetix.x.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends ItemViewHolder<HistoryItem>, I extends HistoryItem> extends RecyclerView.Adapter {

    // 当前数据列表
    public List<I> items = new ArrayList<>();

    // 当前选项列表
    public List<I> selectedItems = new ArrayList<>();

    public boolean editMode = false;

    // 是否全选
    public boolean allSelected = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VH) holder, position);
    }

    public void bindItem(VH holder, int position) {
        items.get(position).setEditMode(editMode);
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).itemId;
    }

    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    public final I getItem(int position) {
        // An empty list returns null; a non-empty list with a bad position still throws from
        // List.get.
        if (!CollectionUtils.isEmpty(items)) {
            return items.get(position);
        }
        return null;
    }

    /**
     * checked is the item's current state, not the new one: true removes the item and sets checked
     * false, false adds it and sets checked true. With 3 items and 2 selected, setSelected on the
     * third with false adds it, 3 == 3, so allSelected becomes true.
     */
    public final void setSelected(int position, boolean checked) {
        I item = getItem(position);
        if (item != null) {
            if (checked) {
                selectedItems.remove(item);
            }
            else if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
            allSelected = selectedItems.size() == items.size();
            item.checked = !checked;
        }
    }

    public void removeSelected() {
        // removeAll matches by equals, which HistoryItem as shown leaves as identity, so
        // selectedItems must hold the same instances as items.
        items.removeAll(selectedItems);
        selectedItems.clear();
    }

    /**
     * allSelected becomes true even when the list is empty.
     */
    public void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).checked = true;
        }
        selectedItems.clear();
        selectedItems.addAll(items);
        allSelected = true;
    }

    public final void clearSelection() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).checked = false;
        }
        selectedItems.clear();
        allSelected = false;
    }
}
