/*
 * Holds ListItem rows and uses each row's type as its view type. Binding records the row's
 * position on the item before passing it to the holder's bindData.
 */
package com.eltetix.videobox.xlresource.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Base Resource Adapter
 */

public abstract class BaseResourceAdapter<T extends ListItem> extends RecyclerView.Adapter {

    protected ArrayList<T> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseItemViewHolder baseItemViewHolder = (BaseItemViewHolder) holder;
        bindItem(baseItemViewHolder, position);
    }

    public void bindItem(BaseItemViewHolder holder, int position) {
        ListItem item = items.get(position);
        item.position = position;
        holder.bindData(item);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live backing list, so changes made through it bypass the adapter's
     * notifications.
     */
    public final List<T> getItems() {
        return items;
    }


    public final T getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Copies without notifying, so the caller must notify the adapter itself; the identity check
     * matters because clearing the backing list when it is the same object as newItems would empty
     * both.
     */
    public final void setItems(List<T> newItems) {
        if (this.items == newItems) {
            return;
        }
        this.items.clear();
        this.items.addAll(newItems);
    }

    /**
     * Same copy and identity check as setItems, followed by a full notifyDataSetChanged.
     */
    public final void replaceItems(List<T> newItems) {
        if (this.items == newItems) {
            return;
        }
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public final void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
}
