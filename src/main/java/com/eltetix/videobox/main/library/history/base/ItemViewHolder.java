/*
 * Base ViewHolder that inflates its item layout into the parent's context without attaching it,
 * leaving the binding of one item and its index to subclasses.
 */
package com.eltetix.videobox.main.library.history.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    public ItemViewHolder(ViewGroup parent, int layoutResId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    public abstract void bind(T t, int itemIndex);
}
