/*
 * DiffUtil callback that compares two ListItem lists, delegating identity to isSameItem and
 * content to isContentSame. A null old list counts as size 0, so every new item shows as inserted.
 * Elements are cast to ListItem, so both lists must hold only ListItem objects.
 */
package com.eltetix.videobox.xlresource.adapter;

import android.support.v7.util.DiffUtil;

import java.util.List;

/**
 * Item Diff Call back class
 */

public final class ItemDiffCallback extends DiffUtil.Callback {
    final List oldList;
    final List newList;

    public ItemDiffCallback(List oldList, List newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        ListItem oldItem = (ListItem) oldList.get(oldPosition);
        ListItem newItem = (ListItem) newList.get(newPosition);
        return oldItem.isSameItem(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ListItem oldItem = (ListItem) oldList.get(oldItemPosition);
        ListItem newItem = (ListItem) newList.get(newItemPosition);
        return oldItem.isContentSame(newItem);
    }
}
